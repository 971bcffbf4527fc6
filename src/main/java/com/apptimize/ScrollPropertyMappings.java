/*
 * Registers one boolean value binding on ScrollView with a ViewHandlerRegistry, using the
 * TypeConverter for Boolean. The class initializer builds the two names it needs into a static
 * array before register can run.
 */
package com.apptimize;

import android.widget.ScrollView;

public class ScrollPropertyMappings {

	/**
	 * Index 0 holds the ScrollView property name and index 1 the binding name, the reverse of the
	 * order used in AutoCompletePropertyMappings.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[2];
		String[] target = decoded;
		int index = 0;
		String encoded = "";
		int step = -1;
		// Two passes: step -1 takes the default case, fills index 0 and moves to step 0; step 0
		// fills index 1 and publishes the array.
		outer: while (true) {
			int currentStep = step;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int state;
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char c = work[at];
						int key;
						// Uses the same position-modulo-5 XOR as the other mapping classes, but
						// with its own five values.
						switch (pos % 5) {
							case 0:
								key = 33;
								break;
							case 1:
								key = 56;
								break;
							case 2:
								key = 15;
								break;
							case 3:
								key = 26;
								break;
							default:
								key = 6;
								break;
						}
						work[at] = (char) (c ^ key);
						pos++;
						if ((end = end) != 0) {
							break;
						}
						work = buffer;
						at = end;
					}
					state = 1;
					continue;
				}
				if ((end = end) <= pos) {
					String value = new String(buffer).intern();
					int remaining = end;
					switch (currentStep) {
						case 0:
							target[index] = value;
							strings = decoded;
							break outer;
						default:
							target[index] = value;
							target = decoded;
							index = 1;
							encoded = "";
							step = 0;
							continue outer;
					}
				}
				state = 0;
			}
		}
	}

	public static void register(ViewHandlerRegistry registry) {
		registry.registerHandler(ValueBinding.create(strings[1], BindingType.BOOLEAN, TypeConverter.forType(Boolean.class),
				ViewProperty.create(ScrollView.class, boolean.class, strings[0])));
	}

}
