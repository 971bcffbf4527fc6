/*
 * Represents one targeting rule read from JSON: a value source that names where a runtime value
 * comes from, an operator, and an operand to compare that value with, evaluated against an
 * EventContext to TRUE, FALSE or null for unknown. fromJson maps the operator to a ValueType
 * through operatorTypes and reads the operand in the shape that type needs. evaluate dispatches on
 * the same ValueType to scalar, list, set, map, compound or property logic, and toJson writes that
 * shape back out. Compound rules hold child Conditions, so parsing, serialization, evaluation and
 * name collection all recurse through the tree. JSON keys, log texts, encoding names and one
 * pattern come by index from stringTable, which class initialization fills before any other member
 * reads it.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Condition's fields are assigned only in the private constructor, so an instance does not
 * change after fromJson builds it; operand collections are also wrapped unmodifiable.
 */
public class Condition {
    /**
     * Compiled once when the class initializes; compareVersions walks the successive matches of
     * this pattern in each version string and parses each match as an int.
     */
    private static final Pattern versionPattern = Pattern.compile(decode(""));
    /**
     * Decides the operand shape for each operator: fromJson reads the operand by it, toJson writes
     * by it, and evaluate dispatches on it. Operators with no entry, such as UNKNOWN, get
     * ValueType.UNKNOWN from typeForOperator and evaluate to null.
     */
    private final static Map<Operator, ValueType> operatorTypes;

    static {
        // Filled once in this block and only read afterwards, through typeForOperator.
        operatorTypes = new HashMap<Operator, ValueType>();
        // Scalar operators compare one resolved value with one String or Number operand, through
        // evaluateScalar and compareValues.
        operatorTypes.put(Operator.EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.COMP_NE, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES_REGEX, ValueType.SCALAR);
        operatorTypes.put(Operator.MATCHES_REGEX_NOT, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.GREATER_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN, ValueType.SCALAR);
        operatorTypes.put(Operator.LESS_THAN_OR_EQUAL, ValueType.SCALAR);
        operatorTypes.put(Operator.DOES_EXIST, ValueType.SCALAR);

        // FILTER_SCREEN is the only MAP operator; fromJson and toJson also test the operator
        // itself before treating the operand as a map.
        operatorTypes.put(Operator.FILTER_SCREEN, ValueType.MAP);

        // ANY_EQUAL and NONE_EQUAL share one scan in evaluateList; NONE_EQUAL only negates its
        // final result.
        operatorTypes.put(Operator.ANY_EQUAL, ValueType.LIST);
        operatorTypes.put(Operator.NONE_EQUAL, ValueType.LIST);

        // INTERSECTS is the only STRING_SET operator and is evaluated by set intersection in
        // evaluateSet.
        operatorTypes.put(Operator.INTERSECTS, ValueType.STRING_SET);

        // Compound operators take a list of child Conditions in place of a value source and
        // combine the children's results in evaluateOperands.
        operatorTypes.put(Operator.AND, ValueType.COMPOUND);
        operatorTypes.put(Operator.OR, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOT, ValueType.COMPOUND);
        operatorTypes.put(Operator.NOR, ValueType.COMPOUND);
        operatorTypes.put(Operator.XOR, ValueType.COMPOUND);

        // Property operators read the operand as a property key and check it against the context's
        // PropertyProvider, not through a value source.
        operatorTypes.put(Operator.PROPERTY_IS_MISSING, ValueType.PROPERTY);
        operatorTypes.put(Operator.PROPERTY_IS_NOT_MISSING, ValueType.PROPERTY);
        operatorTypes.put(Operator.PROPERTY_CONTAINS, ValueType.PROPERTY);
        operatorTypes.put(Operator.PROPERTY_DOES_NOT_CONTAIN, ValueType.PROPERTY);
        operatorTypes.put(Operator.PROPERTY_VALUE_IS_NUMBER, ValueType.PROPERTY);
        operatorTypes.put(Operator.PROPERTY_VALUE_IS_STRING, ValueType.PROPERTY);
    }

    /**
     * Derived from the operator by typeForOperator; it is never read from the JSON directly.
     */
    private ValueType valueType;
    /**
     * At most one per condition, because fromJson rejects JSON that names several; null when none
     * is named, which makes evaluate return null for value-backed types.
     */
    private ValueSource valueSource;
    /**
     * Parsed by parseOperator and may be Operator.UNKNOWN, which still serializes through
     * operatorName.
     */
    private Operator operator;
    /**
     * Shape depends on valueType: an unmodifiable List of Conditions for COMPOUND, an unmodifiable
     * List of String, Number or null for LIST, an unmodifiable Set of String for STRING_SET, an
     * unmodifiable Map for FILTER_SCREEN, a String or Number for SCALAR and PROPERTY, the raw opt
     * value for UNKNOWN, or null when the JSON gave none.
     */
    private Object operand;
    @SuppressWarnings("unused")
    private SessionController context;

    /**
     * Private, so fromJson is the only way to build a Condition; the symbol argument becomes the
     * operand as is.
     */
    private Condition(ValueType valueType, ValueSource valueSource, Operator operator, Object symbol, SessionController context)
    {
        this.valueType = valueType;
        this.valueSource = valueSource;
        this.operator = operator;
        this.operand = symbol;
        this.context = context;
    }

    @SneakyThrows
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static Condition fromJson(JSONObject jsonObject, SessionController context)
    {
        ValueSource valueSource = null;

        // optString with a null default returns null when the key is absent, so each non-null
        // string below means that key was present.
        String key = jsonObject.optString(stringTable[16], null);
        if (key != null) {
            valueSource = new CustomAttributeSource(key);
        }

        String expression = jsonObject.optString(stringTable[20], null);
        if (expression != null) {
            valueSource = new ExpressionValueSource(expression);
        }

        String property = jsonObject.optString(stringTable[22], null);
        if (property != null) {
            valueSource = new UserPropertySource(property);
        }

        // Only the session source receives the SessionController.
        String session = jsonObject.optString(stringTable[17], null);
        if (session != null) {
            valueSource = new SessionSource(session, context);
        }

        String param = jsonObject.optString(stringTable[19], null);
        if (param != null)
        {
            valueSource = new ParamSource(param);
        }

        // Parse operator and compute value type
        Operator operator = parseOperator(jsonObject.optString(stringTable[12]));
        // Operators missing from operatorTypes map to ValueType.UNKNOWN here, which sends parsing
        // to the last branch below.
        ValueType valueType = typeForOperator(operator);

        // Parse symbol for this field based on value type
        Object symbol;
        // Each array entry is parsed by a recursive fromJson call, so nested JSON of any depth
        // becomes a tree of Conditions.
        if (valueType == ValueType.COMPOUND) {
            JSONArray array = jsonObject.optJSONArray(stringTable[15]);
            final List<Condition> symbolList;
            if (array == null) {
                symbol = null;
            } else {
                symbolList = new ArrayList<Condition>();
                for (int i = 0; i != array.length(); ++i) {
                    try {
                        // Any exception from a child, including the multiple-source JSONException,
                        // is caught here, so one bad child becomes a null slot instead of failing
                        // the parent.
                        Condition c = Condition.fromJson(array.getJSONObject(i), context);
                        symbolList.add(c);
                    } catch (Exception e) {
                        // Add null condition, which resolved to "unknown"
                        // at evaluation.
                        symbolList.add(null);
                    }
                }
                // Positions are kept, null slots included, so toJson writes the children back in
                // the same order with JSON null for each one that failed.
                symbol = Collections.unmodifiableList(symbolList);
            }
        } else if (valueType == ValueType.LIST) {
            // List operands keep String and Number entries; JSON null, booleans, arrays and
            // objects become null slots, which evaluateList treats as unknown. For example ["a",
            // true, 3] becomes ["a", null, 3].
            JSONArray jsonArray = jsonObject.optJSONArray(stringTable[13]);
            if (jsonArray == null) {
                symbol = null;
            } else {
                final List<Object> symbolList = new ArrayList<Object>();
                for (int i = 0; i != jsonArray.length(); ++i) {
                    if (jsonArray.isNull(i)) {
                        symbolList.add(null);
                    } else {
                        Object element = jsonArray.get(i);
                        if ((element instanceof String) || (element instanceof Number)) {
                            symbolList.add(jsonArray.get(i));
                        } else {
                            symbolList.add(null);
                        }
                    }
                }
                symbol = Collections.unmodifiableList(symbolList);
            }
        } else if (valueType == ValueType.STRING_SET &&
                   operator == Operator.INTERSECTS) {
            // Set operands are normalized to strings: 7 becomes "7" and 2.5 becomes "2.5", while
            // JSON null and other types are added as null. The HashSet collapses duplicates, so
            // ["7", 7] yields one entry.
            JSONArray jsonArray = jsonObject.optJSONArray(stringTable[25]);
            if (jsonArray == null) {
                symbol = null;
            } else {
                final Set<String> stringSet = new HashSet<String>();
                for (int i = 0; i != jsonArray.length(); ++i) {
                    if (jsonArray.isNull(i)) {
                        stringSet.add(null);
                    } else {
                        Object element = jsonArray.get(i);
                        if (element instanceof String) {
                            stringSet.add((String) jsonArray.get(i));
                        } else if (element instanceof Integer) {
                            stringSet.add(jsonArray.get(i).toString());
                        } else if (element instanceof Number) {
                            // Numbers are kept in their string form
                            stringSet.add(jsonArray.get(i).toString());
                        } else {
                            stringSet.add(null);
                        }
                    }
                }
                symbol = Collections.unmodifiableSet(stringSet);
            }
        } else if (valueType == ValueType.MAP &&
                   operator == Operator.FILTER_SCREEN) {
            // The JSON object is converted with JsonUtils.toMap and MapUtils.castValues and then
            // wrapped unmodifiable; evaluateMap later reads it as a Map of String to String.
            JSONObject javascriptSymbol = jsonObject.optJSONObject(stringTable[21]);
            if (javascriptSymbol == null) {
                symbol = null;
            } else {
                symbol = Collections.unmodifiableMap(MapUtils.castValues(JsonUtils.toMap(javascriptSymbol), String.class));
            }
        } else if (valueType == ValueType.SCALAR ||
                   valueType == ValueType.PROPERTY) {
            if (jsonObject.isNull(stringTable[26])) {
                symbol = null;
            } else {
                // jsonObject.get throws JSONException when its key is absent; @SneakyThrows passes
                // that to the caller, or to the parent's catch when this is a child.
                symbol = jsonObject.get(stringTable[24]);

                // Values other than String or Number, such as booleans, nested objects or arrays,
                // are dropped to null.
                if (!((symbol instanceof String) || (symbol instanceof Number))) {
                    symbol = null;
                }
            }
        } else {
            // Reached only for ValueType.UNKNOWN, since every type that typeForOperator can return
            // has a branch above; the raw value from opt is kept, null when absent, but evaluate
            // returns null for such conditions in any case.
            Logger.logDebug(logTag, stringTable[18]);

            symbol = jsonObject.opt(stringTable[23]);
        }

        // This check runs after the operand is parsed, so children are built even for a condition
        // that is then rejected.
        if (MapUtils.countNonNull(key, expression, property, session, param) > 1) {
            throw new JSONException(stringTable[14]);
        }

        return new Condition(valueType, valueSource, operator, symbol, context);
    }

    /**
     * The source writes its own fields, the operator is stored by name, and the operand goes under
     * a key chosen by valueType. Compound children serialize recursively.
     */
    @SneakyThrows
    @SuppressWarnings("boxing")
    public JSONObject toJson()
    {
        JSONObject json = new JSONObject();

        if (valueSource != null) {
            valueSource.writeTo(json);
        }

        // operatorName also logs a warning when the operator is UNKNOWN.
        json.put(stringTable[30], operatorName(operator));

        // A null operand adds no operand key, so the JSON holds only the source fields and the
        // operator.
        if (operand == null) {
            return json;
        }

        if (valueType == ValueType.COMPOUND) {
            @SuppressWarnings("unchecked")
            List<Condition> conditions = (List<Condition>) operand;
            JSONArray children = new JSONArray();

            // Null children, left by failed parses, are written as JSONObject.NULL so that every
            // child keeps its index.
            for (Condition condition : conditions) {
                if (condition == null) {
                    children.put(JSONObject.NULL);
                } else {
                    children.put(condition.toJson());
                }
            }

            json.put(stringTable[27], children);
        } else if (valueType == ValueType.LIST) {
            @SuppressWarnings("unchecked")
            List<Object> value = (List<Object>) operand;
            JSONArray valueJSONArray = new JSONArray();

            for (Object element : value) {
                valueJSONArray.put(element);
            }

            json.put(stringTable[28], valueJSONArray);
        } else if (valueType == ValueType.STRING_SET) {
            @SuppressWarnings("unchecked")
            Set<String> stringSet = (Set<String>) operand;
            JSONArray stringJSONArray = new JSONArray();

            // HashSet iteration order is unspecified, so the array order may differ from the order
            // in which the set was read.
            for (String elem : stringSet) {
                stringJSONArray.put(elem);
            }

            json.put(stringTable[29], stringJSONArray);
        } else if (valueType == ValueType.MAP &&
                   operator == Operator.FILTER_SCREEN) {
            @SuppressWarnings("unchecked")
            Map<String, Object> javascript = (Map<String, Object>) operand;
            json.put(stringTable[31], new JSONObject(javascript));
        } else {
            // Scalar and property operands, and the raw value kept for UNKNOWN, all go under one
            // shared key.
            json.put(stringTable[32], operand);
        }

        return json;
    }

    /**
     * Serializes in list order; every element must be non-null, because toJson is called on each
     * one.
     */
    public static JSONArray toJsonArray(List<Condition> conditions)
    {
        JSONArray conditionsJSON = new JSONArray();

        for (Condition condition : conditions) {
            conditionsJSON.put(condition.toJson());
        }

        return conditionsJSON;
    }

    /**
     * Reports a condition together with its current resolved value, but only for conditions with a
     * value source and SCALAR or LIST type; all others give null, which toJsonArrayFor skips.
     */
    @SneakyThrows
    public JSONObject describeFor(EventContext evaluationContext) {
        // && binds tighter than ||, so this reads: no source, or a type that is neither SCALAR nor
        // LIST.
        if (valueSource == null ||
            valueType != ValueType.SCALAR &&
            valueType != ValueType.LIST) {
            return null;
        }

        JSONObject json = toJson();

        // resolveValue calls the source's onMissingValue when it resolves nothing; org.json
        // removes a key when it is put with a null value, so an unresolved value is simply absent
        // here.
        json.put(stringTable[52], resolveValue(evaluationContext));

        return json;
    }

    /**
     * Keeps only conditions that evaluate to TRUE; FALSE and null (unknown) are both left out.
     * This class does not override equals or hashCode, so the set holds distinct instances by
     * identity.
     */
    public static Set<Condition> filterMatching(List<Condition> allConditions, EventContext evaluationContext) {
        Set<Condition> ret = new HashSet<Condition>();

        for (Condition condition : allConditions) {
            Boolean pass = condition.evaluate(evaluationContext);
            // pass may be null, so the null test must come before it is unboxed.
            if (pass != null && pass) {
                ret.add(condition);
            }
        }

        return ret;
    }

    /**
     * Returns every condition that filterMatching did not keep, so both FALSE and unknown results
     * land here.
     */
    public static Set<Condition> filterNotMatching(List<Condition> allConditions, EventContext evaluationContext) {
        Set<Condition> ret = new HashSet<Condition>(allConditions);

        // Each condition is evaluated only once, inside filterMatching.
        ret.removeAll(filterMatching(allConditions, evaluationContext));

        return ret;
    }

    /**
     * Like toJsonArray but through describeFor, so compound, property, set and map conditions, and
     * any without a source, are skipped, and each kept entry carries its resolved value.
     */
    public static JSONArray toJsonArrayFor(Collection<Condition> conditions, EventContext evaluationContext)
    {
        JSONArray conditionsJSON = new JSONArray();

        for (Condition condition : conditions) {
            // Skipped conditions leave no entry, so the array can be shorter than the collection.
            JSONObject json = condition.describeFor(evaluationContext);
            if (json != null) {
                conditionsJSON.put(json);
            }
        }

        return conditionsJSON;
    }

    /**
     * Evaluate this condition.
     *
     * @param evaluationContext Context containing information about the current state of the world
     * @return True, False, or null (unknown)
     */
    public Boolean evaluate(EventContext evaluationContext) {
        // A condition whose operator had no ValueType cannot be judged and stays unknown.
        if (valueType == ValueType.UNKNOWN) {
            Logger.logDebug(logTag, stringTable[4]);
            return null;
        }
        else if (valueType == ValueType.SCALAR ||
                 valueType == ValueType.LIST ||
                 valueType == ValueType.MAP ||
                 valueType == ValueType.STRING_SET)
        {
            // Value-backed types need a source; a condition parsed without one is logged as
            // critical and stays unknown.
            if (valueSource == null) {
                Logger.logCritical(logTag, stringTable[5]);
                return null;
            }

            // The source decides for this context whether strings compare as versions; only scalar
            // and list evaluation use the flag.
            boolean asVersions = valueSource.comparesAsVersions(evaluationContext);

            // A null here means the source had no value, its onMissingValue has already run, and
            // every value-backed type then yields unknown.
            final Object value = resolveValue(evaluationContext);

            if (value == null) {
                return null;
            } else if (valueType == ValueType.SCALAR) {
                return evaluateScalar(value, asVersions);
            } else if (valueType == ValueType.LIST) {
                return evaluateList(value, asVersions);
            } else if (valueType == ValueType.STRING_SET) {
                return evaluateSet(value);
            }
            else {
                // The only value-backed type left at this point is MAP.
                return evaluateMap(value);
            }
        }
        else if (valueType == ValueType.COMPOUND) {
            // Compound conditions ignore the value source and combine their children's results.
            return evaluateOperands(evaluationContext);
        }
        else if (valueType == ValueType.PROPERTY) {
            // Property conditions read the context's PropertyProvider directly, without a value
            // source.
            return evaluateProperty(evaluationContext.getProperties());
        }

        // Reached only for a ValueType outside those handled above.
        Logger.logError(logTag, stringTable[6] + valueType);

        return null;

    }

    /**
     * Evaluate the operator comparing the given value to the operand.
     *
     * @param value The incoming value.
     * @param asVersions Whether to compare as versions
     * @return True or False, or null when the value is missing.
     */
    private Boolean evaluateScalar(Object value, boolean asVersions) {
        // The guard throws IllegalStateException if a non-scalar condition is ever routed here,
        // rather than misreading its operand.
        if (valueType != ValueType.SCALAR) {
            throw new IllegalStateException();
        }

        if (value == null) {
            Logger.logDebug(logTag, stringTable[51]);
            return null;
        }

        return compareValues(value, operator, operand, asVersions);
    }

    /**
     * Compare an incoming value to a comparison value.
     *
     * @param value Incoming value.  A null value means the value is unknown
     * @param operator The operator to use to compare the two values.
     * @param comparisonValue Comparison value.  A null value means there is no value
     * @param asVersions Whether to compare as versions
     * @return Whether the values compare according to the operator
     */
    private static Boolean compareValues(Object value,
                                         Operator operator,
                                         Object comparisonValue,
                                         boolean asVersions) {
        if (value == null) {
            return null;
        }

        // Strings may hold numbers, so try to compare them as numbers.

        if (value instanceof Number && comparisonValue instanceof String) {
            // For example, value 3 with operand "3.0" becomes 3 against 3.0, which compareDoubles
            // finds EQUAL.
            try {
                comparisonValue = Double.valueOf((String)comparisonValue);
            } catch (NumberFormatException e) {
                // Ignore
            }
        }
        // When parsing fails the value stays a String, so the String branch below sees a Number
        // operand, logs a warning and returns null; value "abc" against 5 ends this way.
        if (value instanceof String && comparisonValue instanceof Number) {
            try {
                value = Double.valueOf((String)value);
            } catch (NumberFormatException e) {
                // Ignore
            }
        }

        // Strings compare only with strings; a missing operand or one of another type gives
        // unknown, not FALSE.
        if (value instanceof String) {
            if (comparisonValue == null) {
                Logger.logWarning(logTag, stringTable[68]);
                return null;
            } else if (!(comparisonValue instanceof String)) {
                Logger.logWarning(logTag, stringTable[62] + comparisonValue + stringTable[67] + comparisonValue.getClass() + stringTable[61]);
                return null;
            }

            return compareStrings((String)value,
                                  operator,
                                  (String)comparisonValue,
                                  asVersions);
        } else if (value instanceof Number) {
            if (comparisonValue == null) {
                Logger.logWarning(logTag, stringTable[60]);
                return null;
            } else if (!(comparisonValue instanceof Number)) {
                Logger.logWarning(logTag, stringTable[66] + comparisonValue + stringTable[58] + comparisonValue.getClass() + stringTable[64]);
                return null;
            }

            // Any two Numbers compare as doubles, so Integer 2 and Double 2.0 are equal.
            return compareDoubles(((Number)value).doubleValue(),
                                  operator,
                                  ((Number)comparisonValue).doubleValue());
        } else if (value instanceof Boolean &&
                   comparisonValue == null &&
                   operator == Operator.DOES_EXIST) {
            // With DOES_EXIST and no operand, a Boolean value is itself the answer.
            return (Boolean) value;
        } else if (value instanceof Boolean) {
            // In every other case a Boolean is compared only against one of two recognized
            // strings, stringTable entries 59 and 63, which map to true and false; any other
            // string is logged and gives unknown.
            if (!(comparisonValue instanceof String)) {
                return null;
            }

            boolean booleanComparisonValue;

            if (comparisonValue.equals(stringTable[59])) {
                booleanComparisonValue = true;
            } else if (comparisonValue.equals(stringTable[63])) {
                booleanComparisonValue = false;
            } else {
                Logger.logWarning(logTag, stringTable[65] + comparisonValue);
                return null;
            }

            return compareBooleans(((Boolean) value).booleanValue(),
                                   operator,
                                   booleanComparisonValue);
        }

        // Values of any other type, such as lists or maps, give unknown.
        return null;
    }

    /**
     * Only EQUAL is defined for booleans: true against true gives TRUE, true against false gives
     * FALSE, and any other operator is logged and gives null.
     */
    private static Boolean compareBooleans(boolean value,
                                           Operator operator,
                                           boolean comparisonValue)
    {
        Logger.logVerbose(logTag, stringTable[42] + operatorName(operator) + stringTable[39] + value + stringTable[40] + comparisonValue);

        if (operator == Operator.EQUAL) {
            return Boolean.valueOf(value == comparisonValue);
        } else {
            Logger.logWarning(logTag, stringTable[41] + operator);

            return null;
        }
    }

    /**
     * Compare two doubles using an operator.
     *
     * @param value The incoming value.
     * @param operator What operator to use to compare the two numbers.
     * @param comparisonValue The value to compare against.
     * @return Whether the values compare as requested.
     */
    private static Boolean compareDoubles(double value, Operator operator, double comparisonValue)
    {
        Logger.logVerbose(logTag, stringTable[11] + operatorName(operator) + stringTable[10] + value + stringTable[9] + comparisonValue);

        // Comparisons use a tolerance of 1e-8 instead of exact double equality. For example, value
        // 1.0 against 1.000000001 gives a delta of -1e-9, so EQUAL is TRUE and both GREATER_THAN
        // and LESS_THAN are FALSE.
        double epsilon = 0.00000001;

        double delta = value - comparisonValue;

        if (operator == Operator.EQUAL) {
            return Math.abs(delta) < epsilon;
        } else if (operator == Operator.COMP_NE) {
            return Math.abs(delta) > epsilon;
        } else if (operator == Operator.GREATER_THAN) {
            return delta > epsilon;
        } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
            // The inclusive forms widen the strict test by the tolerance: value 2.0 against
            // 2.000000005 gives a delta of -5e-9, so GREATER_THAN_OR_EQUAL is TRUE while
            // GREATER_THAN is FALSE.
            return delta > -epsilon;
        } else if (operator == Operator.LESS_THAN) {
            return delta < -epsilon;
        } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
            return delta < epsilon;
        } else {
            // Operators not meant for numbers, such as MATCHES_REGEX, fall through to unknown.
            return null;
        }
    }

    /***
     * Compares two strings according to an operator.
     * Regex operators match case-insensitively. Without the evaluation flag,
     * EQUAL and COMP_NE compare the strings case-insensitively; with it,
     * the strings are compared as versions.
     *
     * @param value The value to be evaluated.
     * @param operator The operator to evaluate.
     * @param comparisonValue The string to compare.
     * @param asVersions Whether to compare as versions
     * @return True, False, or null (indicating no match)
     */
    private static Boolean compareStrings(String value, Operator operator, String comparisonValue, boolean asVersions) {
        Logger.logVerbose(logTag, stringTable[1] + operatorName(operator) + stringTable[2] + value + stringTable[0] + comparisonValue);

        // Regex operators are handled first, so they ignore asVersions.
        if (operator == Operator.MATCHES_REGEX) {
            return matchesRegex(value, comparisonValue);
        }

        if (operator == Operator.MATCHES_REGEX_NOT) {
            Boolean matches = matchesRegex(value, comparisonValue);

            // An unknown result from an invalid pattern stays unknown instead of being inverted to
            // TRUE.
            return matches == null ? null : !matches;
        }

        try {
            // Without version mode only EQUAL and COMP_NE apply, comparing lowercased copies, so
            // "ABC" equals "abc"; ordering operators give null.
            if (!asVersions) {
                if (operator == Operator.EQUAL) {
                    return value.toLowerCase().equals(comparisonValue.toLowerCase());
                } else if (operator == Operator.COMP_NE) {
                    return !value.toLowerCase().equals(comparisonValue.toLowerCase());
                }

                return null;
            }
            else {
                // In version mode every comparison goes through compareVersions, whose int parsing
                // can throw the NumberFormatException caught below.
                if (operator == Operator.EQUAL) {
                    return compareVersions(value, comparisonValue) == 0;
                } else if (operator == Operator.COMP_NE) {
                    return compareVersions(value, comparisonValue) != 0;
                } else if (operator == Operator.GREATER_THAN) {
                    return compareVersions(value, comparisonValue) > 0;
                } else if (operator == Operator.GREATER_THAN_OR_EQUAL) {
                    return compareVersions(value, comparisonValue) >= 0;
                } else if (operator == Operator.LESS_THAN) {
                    return compareVersions(value, comparisonValue) < 0;
                } else if (operator == Operator.LESS_THAN_OR_EQUAL) {
                    return compareVersions(value, comparisonValue) <= 0;
                }
            }
        } catch (NumberFormatException ex) {
            // A version part that does not parse as an int, for example one too large for int,
            // makes the comparison unknown.
            Logger.logError(logTag, stringTable[3], ex);

            return null;
        }

        // Reached in version mode for an operator that none of the branches handles.
        return null;
    }

    /**
     * Compiles the pattern on every call, case-insensitively, and requires the whole value to
     * match: "a.*" matches "ABC", but "b" does not match "abc". An invalid pattern is logged and
     * gives null.
     */
    static private Boolean matchesRegex(String value, String pattern) {
        try {
            return Pattern.
                compile(pattern, Pattern.CASE_INSENSITIVE).
                matcher(value).
                matches();
        } catch (PatternSyntaxException ex) {
            Logger.logNotice(logTag, stringTable[46] + pattern);
            return null;
        }
    }

    /**
     * Add the resolved names of this condition and any children to the
     * provided set
     *
     * @param values The set to add found names to
     * @param evaluationContext The evaluation context
     */
    private void collectValues(Set<String> values, EventContext evaluationContext)
    {
        // Handle operand case
        if (operand != null && valueType == ValueType.COMPOUND) {
            // Compound conditions collect from every non-null child recursively and do not consult
            // their own source.
            @SuppressWarnings("unchecked")
            List<Condition> conditions = (List<Condition>) operand;

            for (Condition condition : conditions) {
                if (condition != null) {
                    condition.collectValues(values, evaluationContext);
                }
            }
        } else {
            // Leaf conditions contribute the name from resolveName, which is non-null only for a
            // ParamSource; empty names are skipped. A MissingValueException from resolveName
            // propagates out through getValueSet.
            String value = resolveName(evaluationContext);
            if (value != null && !"".equals(value)) {
                values.add(value);
            }
        }
    }

    @SneakyThrows
    private String resolveName(EventContext evaluationContext)
    {
        if (valueSource instanceof ParamSource)
        {
            String key = ((ParamSource) valueSource).getKey();

            String event = null;
            if (key != null) {
                event = evaluationContext.getConfig().getMappings().get(key);
            }

            if (event == null) {
                throw new MissingValueException(stringTable[45]);
            }

            Map<String, Object> params = evaluationContext.getParams();
            int value = evaluationContext.getValue();

            return buildUrlString(event, params, value);
        }

        return null;
    }

    @SneakyThrows
    public static String buildUrlString(String urlTemplate, Map<String, Object> params, int value) {
        String url = substitutePlaceholders(urlTemplate, params);

        if (url == null) {
            return null;
        } else {
            return appendQuery(new URL(url), stringTable[53], Integer.toString(value)).toString();
        }
    }

    @SneakyThrows
    static String substitutePlaceholders(String url, Map<String, Object> params) {
        // Replaces each placeholder found by this pattern with the URL-encoded text of the param
        // named by the match's first group; a placeholder whose param is missing or null makes the
        // whole result null.
        final Pattern pattern = Pattern.compile(stringTable[7]);
        Matcher matcher = pattern.matcher(url);

        while (matcher.find()) {
            Object replacement = params.get(matcher.group(1));

            if (replacement == null) {
                return null;
            }

            String replacementText = URLEncoder.encode(replacement.toString(), stringTable[8]);

            // The matcher is bound to the old string, so after each replacement a new one is built
            // over the updated url.
            url = matcher.replaceFirst(replacementText);

            // offset is the start of the replaced match plus the length of the inserted text,
            // which is the first index after that text in the new string. For a match at 10
            // replaced by 5 characters, the next find begins at 15.
            int offset = matcher.start(0) + replacementText.length();
            matcher = pattern.matcher(url);
            matcher.region(offset, url.length());
        }

        return url;
    }

    @SneakyThrows
    static URL appendQuery(URL url, String name, String value) {
        String combiner = "";
        String query = url.getQuery();
        if (query != null) {
            if (query.length() != 0) {
                combiner = "";
            }
        }

        String part = combiner;

        part += URLEncoder.encode(name.toString(), stringTable[55]);
        part += "";
        part += URLEncoder.encode(value.toString(), stringTable[54]);

        return new URL(url.toString() + part);
    }

    /**
     * Return the resolved names of this condition and any children
     *
     * @param evaluationContext The evaluation context
     * @return A set containing the resolved names of this condition and any children
     */
    public Set<String> getValueSet(EventContext evaluationContext)
    {
        // Builds a fresh set on each call, so callers can change the result freely.
        HashSet<String> ret = new HashSet<String>();

        collectValues(ret, evaluationContext);

        return ret;
    }

    /**
     * Compare two versions
     *
     * @param versionA First version
     * @param versionB Second version
     * @return -1,0,1 depending on if version A is less than, equal to, or greater respectively than version B.
     */
    static int compareVersions(String versionA, String versionB)
    {
        // Compares two version strings piece by piece: on each step the next match of
        // versionPattern in each string is parsed as an int, and a string with no match on that
        // step contributes 0. The first unequal pair decides the result. For example, if A yields
        // 1 then 10 and B yields 1 then 9, the second step returns 1.
        Matcher matchA = versionPattern.matcher(versionA);
        Matcher matchB = versionPattern.matcher(versionB);

        boolean aFound = true;
        boolean bFound = true;

        // Steps continue while either string produced a match on the previous step.
        while (aFound || bFound) {
            int numA = 0;
            aFound = matchA.find();
            if (aFound) {
                // Integer.parseInt throws NumberFormatException for a match that is not a valid
                // int, including one beyond int range; compareStrings turns that into an unknown
                // result.
                numA = Integer.parseInt(matchA.group());
            }
            int numB = 0;
            bFound = matchB.find();
            if (bFound) {
                numB = Integer.parseInt(matchB.group());
            }
            if (numA < numB) {
                return -1;
            }
            if (numA > numB) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Evaluate the value against the list of values using the given operator (either ANY_EQUAL or NONE_EQUAL).
     *
     * @param value The incoming value which is being compared against the list of values
     * @param asVersions Whether to compare as versions
     * @return The boolean result of evaluating the given values against the list
     */
    @SuppressWarnings("boxing")
    private Boolean evaluateList(Object value, boolean asVersions)
    {
        // Same routing guard as in evaluateScalar.
        if (valueType != ValueType.LIST) {
            throw new IllegalStateException();
        }

        // A LIST condition whose JSON had no array cannot be judged.
        if (operand == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
        List<Object> operandSet = (List<Object>) operand;

        if (value == null) {
            Logger.logDebug(logTag, stringTable[81]);
            return null;
        }

        Logger.logVerbose(logTag, stringTable[85] + operatorName(operator) + stringTable[86] + value + stringTable[88] + operandSet);

        // ret starts FALSE because nothing has matched yet. A match sets it TRUE and stops the
        // scan, while a null slot or an unknown comparison sets it null but keeps scanning,
        // because a later match still decides TRUE.
        Boolean ret = false;

        for (Object element : operandSet) {
            Boolean elementRet;

            if (element == null) {
                ret = null;
                Logger.logVerbose(logTag, stringTable[82] + value + stringTable[84]);
                continue;
            } else if (value.equals(element)) {
                ret = true;
                Logger.logVerbose(logTag, stringTable[87] + value + stringTable[83] + element);
                break;
            } else {
                elementRet = compareValues(value,
                                           Operator.EQUAL,
                                           element,
                                           asVersions);

                if (elementRet == null) {
                    ret = null;
                    continue;
                }
                else if (elementRet.booleanValue() == true)
                {
                    ret = true;
                    break;
                }
            }
        }

        // Example without version mode: value "b" against ["a", null, "B"] gives FALSE for "a",
        // null for the null slot, then a case-insensitive match on "B", so ANY_EQUAL is TRUE and
        // NONE_EQUAL is FALSE. Against ["a", null] the result stays null for both operators.
        if (ret == null) {
            return null;
        }
        else if (operator == Operator.NONE_EQUAL) {
            // NONE_EQUAL is TRUE only when the scan found no match and nothing unknown.
            return !ret;
        } else if (operator == Operator.ANY_EQUAL) {
            return ret;
        }
        else {
            return null;
        }
    }

    /**
     * INTERSECTS is TRUE when the resolved set and the operand set share at least one string. The
     * operand is copied before retainAll because it is unmodifiable. For example, operand
     * {"1","2"} with value {"2","3"} leaves {"2"} and gives TRUE, while disjoint sets give FALSE.
     * Matching is exact, with no case folding or number coercion, and the resolved value must be a
     * Set.
     */
    private Boolean evaluateSet(Object value)
    {
        if (valueType != ValueType.STRING_SET) {
            throw new IllegalStateException();
        }

        if (operand == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
        Set<String> operandSet = (Set<String>) operand;

        if (value == null) {
            Logger.logDebug(logTag, stringTable[50]);
            return null;
        }

        Logger.logVerbose(logTag, stringTable[48] + operatorName(operator) + stringTable[49] + value + stringTable[47] + operandSet);

        @SuppressWarnings("unchecked")
        Set<String> useValue = (Set<String>) value;

        Set<String> valuesThatMatch = new HashSet<String>(operandSet);

        valuesThatMatch.retainAll(useValue);

        return new Boolean(!valuesThatMatch.isEmpty());
    }

    /**
     * The operand map becomes a Version and is compared, using VersionComparator, with a Version
     * built from each map in the resolved list. The first filter that the requested version
     * compares at or above gives TRUE, and an empty list or no such filter gives FALSE. The
     * resolved value must be a List of such maps.
     */
    private Boolean evaluateMap(Object value) {
        if (valueType != ValueType.MAP) {
            throw new IllegalStateException();
        }

        if (operator != Operator.FILTER_SCREEN) {
            Logger.logCritical(logTag, stringTable[76] + operator);
            return null;
        }

        if (operand == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
        Map<String, String> requestedScreen = (Map<String, String>) operand;

        @SuppressWarnings("unchecked")
        List<Map<String, String>> filterScreens = (List<Map<String, String>>) value;

        if (value == null) {
            Logger.logDebug(logTag, stringTable[74]);
            return null;
        }

        Logger.logVerbose(logTag, stringTable[78] + operatorName(operator) + stringTable[75] + value + stringTable[77] + operand);

        Version requestedVersion = new Version(requestedScreen);

        for (Map<String, String> filterScreen : filterScreens) {
            final Version filterVersion = new Version(filterScreen);
            boolean isInFilterVersion = requestedVersion.compare(filterVersion, new VersionComparator()) >= 0;

            if (isInFilterVersion) {
                return true;
            }
        }

        return false;
    }

    /**
     * Combines child results using three-valued logic, where a null child slot left by a failed
     * parse counts as unknown.
     */
    private Boolean evaluateOperands(EventContext evaluationContext)
    {
        if (valueType != ValueType.COMPOUND) {
            throw new IllegalStateException();
        }

        // A compound condition whose JSON had no child array is unknown.
        if (operand == null) {
            return null;
        }

        @SuppressWarnings("unchecked")
        List<Condition> operandSet = (List<Condition>) operand;

        // An empty child list is also unknown, not TRUE or FALSE by default.
        if (operandSet.size() < 1) {
            Logger.logInfo(logTag, stringTable[37]);
            return null;
        }

        Boolean ret;

        // AND: any FALSE child gives FALSE and stops evaluation of the rest; otherwise any null
        // slot or unknown child gives null; only all TRUE gives TRUE. For example [TRUE, null,
        // FALSE] gives FALSE, and [TRUE, null] gives null.
        if (operator == Operator.AND) {
            ret = Boolean.TRUE;

            for (Condition condition : operandSet) {
                Boolean conditionRet;

                if (condition == null) {
                    ret = null;
                    continue;
                } else {
                    conditionRet = condition.evaluate(evaluationContext);
                }

                if (conditionRet == null) {
                    ret = null;
                    continue;
                }
                else if (conditionRet.booleanValue() == false) {
                    ret = Boolean.FALSE;
                    break;
                }
            }
        } else if (operator == Operator.OR) {
            // OR mirrors AND: any TRUE child wins and stops the scan, otherwise any unknown child
            // gives null, and all FALSE gives FALSE.
            ret = Boolean.FALSE;

            for (Condition condition : operandSet) {
                Boolean conditionRet;
                if (condition == null) {
                    ret = null;
                    continue;
                } else {
                    conditionRet = condition.evaluate(evaluationContext);
                }

                if (conditionRet == null) {
                    ret = null;
                    continue;
                }
                else if (conditionRet.booleanValue() == true) {
                    ret = Boolean.TRUE;
                    break;
                }
            }
        } else if (operator == Operator.NOT) {
            // NOT takes exactly one child; any other count is logged as an error and gives null,
            // as does a null slot or an unknown child.
            if (operandSet.size() != 1) {
                Logger.logError(logTag, stringTable[36]);
                return null;
            }

            Condition condition = operandSet.get(0);

            if (condition == null) {
                return null;
            }

            Boolean conditionRet = condition.evaluate(evaluationContext);

            if (conditionRet == null) {
                return null;
            }

            ret = !conditionRet.booleanValue();
        } else if (operator == Operator.NOR ||
                   operator == Operator.XOR) {
            // NOR and XOR are accepted here only with exactly one child.
            if (operandSet.size() != 1) {
                Logger.logError(logTag, stringTable[38] + operatorName(operator) + stringTable[35]);

                return null;
            }

            Condition condition = operandSet.get(0);

            if (condition == null) {
                return null;
            } else {
                Boolean conditionRet = condition.evaluate(evaluationContext);

                // The child's result is compared with (operator == NOR): for NOR, TRUE becomes
                // FALSE and FALSE becomes TRUE; for XOR the child's result passes through
                // unchanged.
                return conditionRet == null ? null : conditionRet.booleanValue() != (operator == Operator.NOR);
            }
        } else {
            // Any other operator on a compound condition gives unknown.
            ret = null;
        }

        return ret;
    }

    private Boolean evaluateProperty(com.apptimize.PropertyProvider properties)
    {
        String key;

        // A missing or non-String key gives fixed answers without consulting the provider:
        // PROPERTY_IS_MISSING, PROPERTY_DOES_NOT_CONTAIN and PROPERTY_VALUE_IS_STRING report TRUE,
        // and the other three report FALSE.
        if (operand == null || !(operand instanceof String)) {
            if (operator == Operator.PROPERTY_IS_MISSING ||
                operator == Operator.PROPERTY_DOES_NOT_CONTAIN ||
                operator == Operator.PROPERTY_VALUE_IS_STRING) {
                return Boolean.TRUE;
            } else if (operator == Operator.PROPERTY_IS_NOT_MISSING ||
                       operator == Operator.PROPERTY_CONTAINS ||
                       operator == Operator.PROPERTY_VALUE_IS_NUMBER) {
                return Boolean.FALSE;
            } else {
                Logger.logWarning(logTag, stringTable[44] + operatorName(operator));
                return null;
            }
        } else {
            key = (String)operand;
        }

        // The missing and not-missing checks use lookupProperty, which needs the key present, a
        // non-null value and no exception from the provider, while CONTAINS only checks the key.
        // So a key stored with a null value is CONTAINS TRUE but PROPERTY_IS_NOT_MISSING FALSE.
        if (operator == Operator.PROPERTY_IS_MISSING) {
            return lookupProperty(key, properties) == null;
        } else if (operator == Operator.PROPERTY_IS_NOT_MISSING) {
            return lookupProperty(key, properties) != null;
        } else if (operator == Operator.PROPERTY_CONTAINS) {
            return hasProperty(key, properties);
        } else if (operator == Operator.PROPERTY_DOES_NOT_CONTAIN) {
            return !hasProperty(key, properties);
        } else if (operator == Operator.PROPERTY_VALUE_IS_NUMBER) {
            // A missing property is neither a Number nor a String, so both type checks give FALSE
            // for it.
            return lookupProperty(key, properties) instanceof Number;
        } else if (operator == Operator.PROPERTY_VALUE_IS_STRING) {
            return lookupProperty(key, properties) instanceof String;
        } else {
            Logger.logWarning(logTag,
                     stringTable[43] +
                     operatorName(operator));
            return null;
        }
    }

    /**
     * Asks the source for this condition's value. Only value-backed types have one, and any other
     * type throws IllegalStateException. valueSource must be non-null, which evaluate and
     * describeFor both check first.
     */
    private Object resolveValue(EventContext evaluationContext)
    {
        Object ret;

        if (valueType == ValueType.SCALAR ||
            valueType == ValueType.LIST ||
            valueType == ValueType.MAP ||
            valueType == ValueType.STRING_SET) {
            ret = valueSource.resolve(evaluationContext);

            if (ret == null) {
                // A missing value is reported to the source through onMissingValue each time
                // resolution returns null.
                valueSource.onMissingValue();
            }
        } else {
            throw new IllegalStateException(stringTable[89]);
        }

        return ret;
    }

    /**
     * Returns the property value, or null when the key is absent, the stored value is null, or the
     * provider throws a RuntimeException, which is logged and not propagated.
     */
    static private Object lookupProperty(String key, com.apptimize.PropertyProvider properties)
    {
        if (!hasProperty(key, properties)) {
            return null;
        }

        try {
            final Object value = properties.get(key);

            if (value == null) {
                Logger.logInfo(logTag, stringTable[73] + key);
            }

            return value;
        } catch (RuntimeException e) {
            Logger.logError(logTag, stringTable[72] + key, e);
            Logger.logInfo(logTag, stringTable[71] + key);
            return null;
        }
    }

    /**
     * Reports key presence through containsKey and logs each absent key at info level.
     */
    static private boolean hasProperty(String key, com.apptimize.PropertyProvider properties)
    {
        boolean ret = properties.containsKey(key);

        if (!ret) {
            Logger.logInfo(logTag, stringTable[57] + key + stringTable[56]);
        }

        return ret;
    }

    /**
     * An unrecognized name is logged as critical but still returned as Operator.UNKNOWN, so
     * fromJson continues and the condition later evaluates to null.
     */
    static Operator parseOperator(String operatorName)
    {
        Operator ret = Operator.fromString(operatorName);

        if (ret == Operator.UNKNOWN) {
            Logger.logCritical(logTag, stringTable[34] + operatorName + stringTable[33]);
        }

        return ret;
    }

    /**
     * Used in log lines and in toJson; UNKNOWN gets a warning but is still named through toString.
     */
    static String operatorName(Operator operator)
    {
        if (operator == Operator.UNKNOWN) {
            Logger.logWarning(logTag, stringTable[69] + operator + stringTable[70]);
        }

        return operator.toString();
    }

    /**
     * Unmapped operators, UNKNOWN among them, are logged and give ValueType.UNKNOWN.
     */
    static ValueType typeForOperator(Operator operator)
    {
        if (operatorTypes.containsKey(operator)) {
            return operatorTypes.get(operator);
        }

        Logger.logWarning(logTag, stringTable[79] + operator + stringTable[80]);
        return ValueType.UNKNOWN;
    }

    /**
     * Tag for every log call in this class, taken from the class's simple name.
     */
    static final String logTag = Condition.class.getSimpleName();

    public static int sentinel;

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        // Works on a copy of the characters, XORing each one with the mask picked by its position
        // modulo 5; position 7, for example, uses 7 % 5 = 2 and so mask 34.
        char[] data = encoded.toCharArray();
        for (int pos = 0; pos < data.length; pos++) {
            int mask;
            switch (pos % 5) {
            case 0:
                mask = 51;
                break;
            case 1:
                mask = 95;
                break;
            case 2:
                mask = 34;
                break;
            case 3:
                mask = 80;
                break;
            default:
                mask = 35;
                break;
            }
            data[pos] = (char) (data[pos] ^ mask);
        }
        // intern returns the pooled canonical instance, so equal decoded strings share one object.
        return new String(data).intern();
    }

    /**
     * Ninety slots, filled by the static block below during class initialization; code elsewhere
     * refers to them only by index.
     */
    static final String[] stringTable = new String[90];
    static {
        // Each pass decodes the current encoded text, stores it at index, then sets the next index
        // and encoded text and advances i to select the next case. i starts at -1, so the default
        // case fills slot 0, case k fills slot k + 1, and case 88 fills slot 89 and leaves the
        // loop, which makes 90 passes.
        String[] table = stringTable;
        int index = 0;
        String encoded = "";
        int i = -1;
        fill: while (true) {
            String v = decode(encoded);
            switch (i) {
            default:
                table[index] = v;
                table = stringTable;
                index = 1;
                encoded = "";
                i = 0;
                continue fill;
            case 0:
                table[index] = v;
                table = stringTable;
                index = 2;
                encoded = "";
                i = 1;
                continue fill;
            case 1:
                table[index] = v;
                table = stringTable;
                index = 3;
                encoded = "";
                i = 2;
                continue fill;
            case 2:
                table[index] = v;
                table = stringTable;
                index = 4;
                encoded = "";
                i = 3;
                continue fill;
            case 3:
                table[index] = v;
                table = stringTable;
                index = 5;
                encoded = "";
                i = 4;
                continue fill;
            case 4:
                table[index] = v;
                table = stringTable;
                index = 6;
                encoded = "";
                i = 5;
                continue fill;
            case 5:
                table[index] = v;
                table = stringTable;
                index = 7;
                encoded = "";
                i = 6;
                continue fill;
            case 6:
                table[index] = v;
                table = stringTable;
                index = 8;
                encoded = "";
                i = 7;
                continue fill;
            case 7:
                table[index] = v;
                table = stringTable;
                index = 9;
                encoded = "";
                i = 8;
                continue fill;
            case 8:
                table[index] = v;
                table = stringTable;
                index = 10;
                encoded = "";
                i = 9;
                continue fill;
            case 9:
                table[index] = v;
                table = stringTable;
                index = 11;
                encoded = "";
                i = 10;
                continue fill;
            case 10:
                table[index] = v;
                table = stringTable;
                index = 12;
                encoded = "";
                i = 11;
                continue fill;
            case 11:
                table[index] = v;
                table = stringTable;
                index = 13;
                encoded = "";
                i = 12;
                continue fill;
            case 12:
                table[index] = v;
                table = stringTable;
                index = 14;
                encoded = "";
                i = 13;
                continue fill;
            case 13:
                table[index] = v;
                table = stringTable;
                index = 15;
                encoded = "";
                i = 14;
                continue fill;
            case 14:
                table[index] = v;
                table = stringTable;
                index = 16;
                encoded = "";
                i = 15;
                continue fill;
            case 15:
                table[index] = v;
                table = stringTable;
                index = 17;
                encoded = "";
                i = 16;
                continue fill;
            case 16:
                table[index] = v;
                table = stringTable;
                index = 18;
                encoded = "";
                i = 17;
                continue fill;
            case 17:
                table[index] = v;
                table = stringTable;
                index = 19;
                encoded = "";
                i = 18;
                continue fill;
            case 18:
                table[index] = v;
                table = stringTable;
                index = 20;
                encoded = "";
                i = 19;
                continue fill;
            case 19:
                table[index] = v;
                table = stringTable;
                index = 21;
                encoded = "";
                i = 20;
                continue fill;
            case 20:
                table[index] = v;
                table = stringTable;
                index = 22;
                encoded = "";
                i = 21;
                continue fill;
            case 21:
                table[index] = v;
                table = stringTable;
                index = 23;
                encoded = "";
                i = 22;
                continue fill;
            case 22:
                table[index] = v;
                table = stringTable;
                index = 24;
                encoded = "";
                i = 23;
                continue fill;
            case 23:
                table[index] = v;
                table = stringTable;
                index = 25;
                encoded = "";
                i = 24;
                continue fill;
            case 24:
                table[index] = v;
                table = stringTable;
                index = 26;
                encoded = "";
                i = 25;
                continue fill;
            case 25:
                table[index] = v;
                table = stringTable;
                index = 27;
                encoded = "";
                i = 26;
                continue fill;
            case 26:
                table[index] = v;
                table = stringTable;
                index = 28;
                encoded = "";
                i = 27;
                continue fill;
            case 27:
                table[index] = v;
                table = stringTable;
                index = 29;
                encoded = "";
                i = 28;
                continue fill;
            case 28:
                table[index] = v;
                table = stringTable;
                index = 30;
                encoded = "";
                i = 29;
                continue fill;
            case 29:
                table[index] = v;
                table = stringTable;
                index = 31;
                encoded = "";
                i = 30;
                continue fill;
            case 30:
                table[index] = v;
                table = stringTable;
                index = 32;
                encoded = "";
                i = 31;
                continue fill;
            case 31:
                table[index] = v;
                table = stringTable;
                index = 33;
                encoded = "";
                i = 32;
                continue fill;
            case 32:
                table[index] = v;
                table = stringTable;
                index = 34;
                encoded = "";
                i = 33;
                continue fill;
            case 33:
                table[index] = v;
                table = stringTable;
                index = 35;
                encoded = "";
                i = 34;
                continue fill;
            case 34:
                table[index] = v;
                table = stringTable;
                index = 36;
                encoded = "";
                i = 35;
                continue fill;
            case 35:
                table[index] = v;
                table = stringTable;
                index = 37;
                encoded = "";
                i = 36;
                continue fill;
            case 36:
                table[index] = v;
                table = stringTable;
                index = 38;
                encoded = "";
                i = 37;
                continue fill;
            case 37:
                table[index] = v;
                table = stringTable;
                index = 39;
                encoded = "";
                i = 38;
                continue fill;
            case 38:
                table[index] = v;
                table = stringTable;
                index = 40;
                encoded = "";
                i = 39;
                continue fill;
            case 39:
                table[index] = v;
                table = stringTable;
                index = 41;
                encoded = "";
                i = 40;
                continue fill;
            case 40:
                table[index] = v;
                table = stringTable;
                index = 42;
                encoded = "";
                i = 41;
                continue fill;
            case 41:
                table[index] = v;
                table = stringTable;
                index = 43;
                encoded = "";
                i = 42;
                continue fill;
            case 42:
                table[index] = v;
                table = stringTable;
                index = 44;
                encoded = "";
                i = 43;
                continue fill;
            case 43:
                table[index] = v;
                table = stringTable;
                index = 45;
                encoded = "";
                i = 44;
                continue fill;
            case 44:
                table[index] = v;
                table = stringTable;
                index = 46;
                encoded = "";
                i = 45;
                continue fill;
            case 45:
                table[index] = v;
                table = stringTable;
                index = 47;
                encoded = "";
                i = 46;
                continue fill;
            case 46:
                table[index] = v;
                table = stringTable;
                index = 48;
                encoded = "";
                i = 47;
                continue fill;
            case 47:
                table[index] = v;
                table = stringTable;
                index = 49;
                encoded = "";
                i = 48;
                continue fill;
            case 48:
                table[index] = v;
                table = stringTable;
                index = 50;
                encoded = "";
                i = 49;
                continue fill;
            case 49:
                table[index] = v;
                table = stringTable;
                index = 51;
                encoded = "";
                i = 50;
                continue fill;
            case 50:
                table[index] = v;
                table = stringTable;
                index = 52;
                encoded = "";
                i = 51;
                continue fill;
            case 51:
                table[index] = v;
                table = stringTable;
                index = 53;
                encoded = "";
                i = 52;
                continue fill;
            case 52:
                table[index] = v;
                table = stringTable;
                index = 54;
                encoded = "";
                i = 53;
                continue fill;
            case 53:
                table[index] = v;
                table = stringTable;
                index = 55;
                encoded = "";
                i = 54;
                continue fill;
            case 54:
                table[index] = v;
                table = stringTable;
                index = 56;
                encoded = "";
                i = 55;
                continue fill;
            case 55:
                table[index] = v;
                table = stringTable;
                index = 57;
                encoded = "";
                i = 56;
                continue fill;
            case 56:
                table[index] = v;
                table = stringTable;
                index = 58;
                encoded = "";
                i = 57;
                continue fill;
            case 57:
                table[index] = v;
                table = stringTable;
                index = 59;
                encoded = "";
                i = 58;
                continue fill;
            case 58:
                table[index] = v;
                table = stringTable;
                index = 60;
                encoded = "";
                i = 59;
                continue fill;
            case 59:
                table[index] = v;
                table = stringTable;
                index = 61;
                encoded = "";
                i = 60;
                continue fill;
            case 60:
                table[index] = v;
                table = stringTable;
                index = 62;
                encoded = "";
                i = 61;
                continue fill;
            case 61:
                table[index] = v;
                table = stringTable;
                index = 63;
                encoded = "";
                i = 62;
                continue fill;
            case 62:
                table[index] = v;
                table = stringTable;
                index = 64;
                encoded = "";
                i = 63;
                continue fill;
            case 63:
                table[index] = v;
                table = stringTable;
                index = 65;
                encoded = "";
                i = 64;
                continue fill;
            case 64:
                table[index] = v;
                table = stringTable;
                index = 66;
                encoded = "";
                i = 65;
                continue fill;
            case 65:
                table[index] = v;
                table = stringTable;
                index = 67;
                encoded = "";
                i = 66;
                continue fill;
            case 66:
                table[index] = v;
                table = stringTable;
                index = 68;
                encoded = "";
                i = 67;
                continue fill;
            case 67:
                table[index] = v;
                table = stringTable;
                index = 69;
                encoded = "";
                i = 68;
                continue fill;
            case 68:
                table[index] = v;
                table = stringTable;
                index = 70;
                encoded = "";
                i = 69;
                continue fill;
            case 69:
                table[index] = v;
                table = stringTable;
                index = 71;
                encoded = "";
                i = 70;
                continue fill;
            case 70:
                table[index] = v;
                table = stringTable;
                index = 72;
                encoded = "";
                i = 71;
                continue fill;
            case 71:
                table[index] = v;
                table = stringTable;
                index = 73;
                encoded = "";
                i = 72;
                continue fill;
            case 72:
                table[index] = v;
                table = stringTable;
                index = 74;
                encoded = "";
                i = 73;
                continue fill;
            case 73:
                table[index] = v;
                table = stringTable;
                index = 75;
                encoded = "";
                i = 74;
                continue fill;
            case 74:
                table[index] = v;
                table = stringTable;
                index = 76;
                encoded = "";
                i = 75;
                continue fill;
            case 75:
                table[index] = v;
                table = stringTable;
                index = 77;
                encoded = "";
                i = 76;
                continue fill;
            case 76:
                table[index] = v;
                table = stringTable;
                index = 78;
                encoded = "";
                i = 77;
                continue fill;
            case 77:
                table[index] = v;
                table = stringTable;
                index = 79;
                encoded = "";
                i = 78;
                continue fill;
            case 78:
                table[index] = v;
                table = stringTable;
                index = 80;
                encoded = "";
                i = 79;
                continue fill;
            case 79:
                table[index] = v;
                table = stringTable;
                index = 81;
                encoded = "";
                i = 80;
                continue fill;
            case 80:
                table[index] = v;
                table = stringTable;
                index = 82;
                encoded = "";
                i = 81;
                continue fill;
            case 81:
                table[index] = v;
                table = stringTable;
                index = 83;
                encoded = "";
                i = 82;
                continue fill;
            case 82:
                table[index] = v;
                table = stringTable;
                index = 84;
                encoded = "";
                i = 83;
                continue fill;
            case 83:
                table[index] = v;
                table = stringTable;
                index = 85;
                encoded = "";
                i = 84;
                continue fill;
            case 84:
                table[index] = v;
                table = stringTable;
                index = 86;
                encoded = "";
                i = 85;
                continue fill;
            case 85:
                table[index] = v;
                table = stringTable;
                index = 87;
                encoded = "";
                i = 86;
                continue fill;
            case 86:
                table[index] = v;
                table = stringTable;
                index = 88;
                encoded = "";
                i = 87;
                continue fill;
            case 87:
                table[index] = v;
                table = stringTable;
                index = 89;
                encoded = "";
                i = 88;
                continue fill;
            // The last slot; breaking out of fill ends initialization with all 90 slots set.
            case 88:
                table[index] = v;
                break fill;
            }
        }
    }
}
