/*
 * Static Android helpers for an SDK: they answer questions about the running app, device and
 * process, and cache several answers in static fields after the first lookup. Message texts,
 * preference keys and lookup names all come from stringTable, which the static initializer fills
 * once at class load, so every other member relies on that block having run. Version and
 * stored-string state live in PreferenceStore, while debuggability, first-run flags and the CPU
 * ABI are cached here. Work that touches the clipboard, UI or private framework state is routed
 * through the main thread, a helper thread or ReflectionState so callers on any thread can use it.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoHelper
{
    // -------------------------------------------------------------------------
    // region Constants
    // -------------------------------------------------------------------------

    static final String[] stringTable = new String[ 54 ];

    /**
     * Each entry is unmasked character by character, with character i XORed with key[i % 5], so
     * the key repeats every five characters. The result is interned, so the same text decoded
     * twice shares one String instance.
     */
    static
    {
        // every entry is stored XOR-masked with a repeating five-value key
        final String[] encoded = new String[ 54 ];
        Arrays.fill( encoded, "" );

        final int[] key = { 42, 42, 25, 91, 33 };
        for ( int index = 0; index < encoded.length; index++ )
        {
            // An empty entry gives an empty char array, so the inner loop does nothing and the
            // entry stays empty.
            final char[] chars = encoded[ index ].toCharArray();
            for ( int pos = 0; pos < chars.length; pos++ )
            {
                chars[ pos ] = ( char )( chars[ pos ] ^ key[ pos % 5 ] );
            }
            stringTable[ index ] = new String( chars ).intern();
        }
    }

    public static final String logTag                           = AppInfoHelper.class.getSimpleName();

    // all of these must appear among the characters of a certificate's subject name
    private static final Set<String> requiredCertChars =
            new HashSet<String>( Arrays.asList( stringTable[52], stringTable[51], stringTable[53] ) );

    /**
     * Stays null when the process has no main Looper, and runTask then falls back to the thread
     * pool instead of posting.
     */
    private static final Handler mainHandler = ( Looper.getMainLooper() != null ? new Handler( Looper.getMainLooper() ) : null );

    // endregion

    // -------------------------------------------------------------------------
    // region Stored values
    // -------------------------------------------------------------------------

    public static String loadStoredString( final Context context, final SessionController appConfig )
    {
        // Uses the application context so nothing tied to a short-lived Activity is passed on to
        // PreferenceStore or the reader task.
        final Context applicationContext = context.getApplicationContext();

        final AtomicReference<String> ret = new AtomicReference<String>( null );

        // The cheap direct read is tried first, and the task route below is used only when it
        // finds nothing.
        ret.set( PreferenceStore.getInstance().getString( applicationContext, stringTable[37], null ) );

        if ( ret.get() == null )
        {
            // ret is handed to StoredStringReader so the task can fill in the value. The method
            // returns whatever ret holds once execute returns, so a value set after that is not
            // seen by this call.
            PreferenceStore.getInstance().execute( applicationContext, new StoredStringReader( ret ) );
        }

        return ret.get();
    }

    public static String readStoredString( Context context )
    {
        return PreferenceStore.getInstance().getString( context, stringTable[40], null );
    }

    // endregion

    // -------------------------------------------------------------------------
    // region FirstRun support
    // -------------------------------------------------------------------------

    private static Boolean firstRun = null;
    private static Boolean versionChanged = null;

    /**
     * True if no version had been recorded before this run.
     */
    public static boolean isFirstRun( Context context, SessionController appConfig )
    {
        // The first call of either accessor runs checkVersion, which sets both flags at once, so
        // later calls just read the cached values.
        if ( firstRun == null )
            checkVersion( context, appConfig );

        return firstRun;
    }

    /**
     * True if the recorded version is missing or differs from the current one.
     */
    public static boolean isVersionChanged( Context context, SessionController appConfig )
    {
        if ( versionChanged == null )
            checkVersion( context, appConfig );

        return versionChanged;
    }

    private static void checkVersion( Context context, SessionController appConfig )
    {
        // Both flags are cleared before the lookup, so if the package info cannot be read both
        // accessors report false instead of hitting a null Boolean.
        firstRun = false;
        versionChanged = false;

        final PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.error( logTag, stringTable[45], e );
            return;
        }

        // The version name and code are joined with a space. For example, name "2.1" and code 34
        // give "2.1 34". A change in either part counts as a version change.
        final String currentVersion = packageInfo.versionName + " " + packageInfo.versionCode;

        final String lastVersion = PreferenceStore.getInstance().getString( context, stringTable[46], null );
        firstRun = ( lastVersion == null );

        // An unchanged version returns here with versionChanged still false, and nothing is
        // written to preferences.
        if ( lastVersion != null && currentVersion.equals( lastVersion ) )
            return;

        versionChanged = true;
        // Runs when no version was stored (first run) and when the stored one differs, so the
        // first run also counts as a version change.
        PreferenceStore.getInstance().putString( context, stringTable[47], currentVersion );
    }

    // endregion

    // -------------------------------------------------------------------------
    // region Tasks
    // -------------------------------------------------------------------------

    public static void writeStoredString( Context context, String value )
    {
        // The write goes through PreferenceStore's task runner instead of a direct putString call.
        PreferenceStore.getInstance().execute( context, new SetPropertyTask( value ) );
    }

    // endregion

    // -------------------------------------------------------------------------
    // region Main thread detection
    // -------------------------------------------------------------------------

    public static boolean isMainThread()
    {
        // Compares Looper identities. A thread that never prepared a Looper gets null from
        // myLooper and is reported as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean hasWindowFocus( Context context )
    {
        // Goes through findActivity, so a plain application context may still resolve to an
        // activity found by reflection. When nothing is found the result is false.
        final Activity activity = findActivity( context );
        return activity != null && activity.hasWindowFocus();
    }

    // endregion

    // -------------------------------------------------------------------------
    // region Debuggable build detection
    // -------------------------------------------------------------------------

    private static Boolean debuggable = null;

    /**
     * Synchronized so the signature scan runs at most once, and concurrent callers then share the
     * cached result.
     */
    public static synchronized boolean isDebuggable( Context context, SessionController appConfig )
    {
        if ( debuggable == null )
        {
            debuggable = hasRequiredSignature( context, appConfig );
        }

        return debuggable;
    }

    /**
     * Returns true if the application is debuggable or one of its signing certificates
     * has a subject name containing every required character.
     */
    private static boolean hasRequiredSignature( Context context, SessionController appConfig )
    {
        // The debuggable manifest flag short-circuits the whole certificate scan.
        if ( ( context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 )
        {
            return true;
        }

        final PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_SIGNATURES );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.warn( logTag, stringTable[ 44 ], e );
            return false;
        }

        final CertificateFactory certFactory;
        try
        {
            certFactory = CertificateFactory.getInstance( stringTable[ 43 ] );
        }
        catch ( CertificateException e )
        {
            Logger.warn( logTag, stringTable[ 41 ], e );
            return false;
        }

        // Each signing certificate is checked in turn. One that fails to parse is logged and
        // skipped instead of ending the scan.
        for ( Signature signature : packageInfo.signatures )
        {
            X509Certificate certificate;

            try
            {
                certificate = ( X509Certificate )certFactory.generateCertificate( new ByteArrayInputStream( signature.toByteArray() ) );
            }
            catch ( CertificateException e )
            {
                Logger.critical( logTag, stringTable[ 42 ], e );
                continue;
            }

            String subjectName = certificate.getSubjectX500Principal().getName();

            // split("") breaks the subject name into one-character strings, so the check asks
            // whether every required character occurs somewhere in the name, in any order or
            // position.
            HashSet<String> characterSet = new HashSet<String>( Arrays.asList( subjectName.split( "" ) ) );
            if ( characterSet.containsAll( requiredCertChars ) )
            {
                return true;
            }

            // Certificates that fail the test are reported as events only when the package info
            // carries the debuggable flag and a session controller was supplied.
            if ( ( ( packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0 ) && appConfig != null )
            {
                appConfig.getEventTracker().trackWithProperties( EventType.CERTIFICATE, new CertificateHolder( certificate ) );
            }
        }

        return false;
    }

    // endregion

    // -------------------------------------------------------------------------
    // region Device info
    // -------------------------------------------------------------------------

    public static String getDeviceName( ApptimizeOptions options, String instanceId )
    {
        // An explicit device name from the options wins. Otherwise the model is joined with the
        // first six characters of instanceId, so instanceId must have at least six characters or
        // substring throws. For example, model "Pixel 4" and id "a1b2c3d4" give "Pixel 4 a1b2c3".
        if ( options.getDeviceName() != null )
            return options.getDeviceName();
        else
            return Build.MODEL + " " + instanceId.substring( 0, 6 );
    }

    /**
     * Builds a five-key object: two fixed key/value pairs from the string table, the OS release,
     * the caller's flag and the app version name. A missing package falls back to
     * getAppVersionName's default text.
     */
    public static JSONObject buildDeviceInfo( Context context, boolean flag ) throws JSONException
    {
        final JSONObject deviceInfo = new JSONObject();

        deviceInfo.put( stringTable[15], stringTable[11] );
        deviceInfo.put( stringTable[10], stringTable[13] );
        deviceInfo.put( stringTable[14], Build.VERSION.RELEASE );
        deviceInfo.put( stringTable[9], flag );
        deviceInfo.put( stringTable[12], getAppVersionName( context ) );

        return deviceInfo;
    }

    // endregion

    // -------------------------------------------------------------------------

    public static boolean isMatchingAbi()
    {
        // Accepts only an ABI with the required prefix that is not the one excluded exact value
        // and that isExcludedAbi also lets through. The first failing check returns false.
        String cpuABI = getCpuAbi();

        if ( !cpuABI.startsWith( stringTable[ 30 ] ) )
        {
            return false;
        }

        if ( cpuABI.equals( stringTable[ 29 ] ) )
        {
            return false;
        }

        if ( isExcludedAbi() )
        {
            return false;
        }

        return true;

    }

    public static boolean isExcludedAbi()
    {
        String cpuABI = getCpuAbi();

        // Excludes one exact ABI value and a whole family identified by prefix.
        return cpuABI.equals( stringTable[ 50 ] ) || cpuABI.startsWith( stringTable[ 49 ] );

    }

    private static String cpuAbi = null;

    public static String getCpuAbi()
    {
        // The ABI cannot change while the process runs, so it is read once and cached.
        if ( cpuAbi != null )
        {
            return cpuAbi;
        }

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            // On API 21 and later SUPPORTED_ABIS lists ABIs in order of preference, so index 0 is
            // the primary one. Older releases only offer the deprecated CPU_ABI field.
            cpuAbi = Build.SUPPORTED_ABIS[ 0 ];
        }
        else
        {
            cpuAbi = Build.CPU_ABI;
        }

        return cpuAbi;
    }

    public static boolean isSuffixedAbi()
    {
        return getCpuAbi().endsWith( stringTable[ 39 ] );
    }

    public static boolean isNamedAbi()
    {
        return getCpuAbi().equals( stringTable[ 31 ] );
    }

    // -------------------------------------------------------------------------
    // region Clipboard access
    // -------------------------------------------------------------------------

    private static ClipData readClipboard( final Context context )
    {
        final ClipData clip;

        // On the main thread the clipboard is read directly. Any other thread hands the read to a
        // separate ClipboardReader thread and waits for it.
        if ( isMainThread() )
        {
            try
            {
                // The service found under entry 32 is cast to ClipboardManager. A null service
                // means no clipboard, and the method returns null.
                final ClipboardManager clipboard = ( ClipboardManager )context.getSystemService( stringTable[ 32 ] );
                if ( clipboard == null )
                {
                    Logger.debug( logTag, stringTable[ 34 ] );
                    return null;
                }

                clip = clipboard.getPrimaryClip();
            }
            catch ( SecurityException e )
            {
                Logger.debug( logTag, stringTable[ 33 ] );
                return null;
            }
            catch ( NullPointerException e )
            {
                return null;
            }
        }
        else
        {
            final AtomicReference<ClipData> clipHolder = new AtomicReference<ClipData>( null );;
            // The reader thread writes its result into clipHolder. join blocks the caller until
            // that thread finishes, so the value read afterwards is complete.
            final Thread innerThread = new ClipboardReader( context, clipHolder );
            innerThread.start();
            try
            {
                innerThread.join();
            }
            catch ( InterruptedException e )
            {
                Logger.notice( logTag, stringTable[ 35 ]);
                // Restores the interrupt flag that join cleared, so code further up the caller's
                // stack can still see the interruption.
                Thread.currentThread().interrupt();
                return null;
            }

            clip = clipHolder.get();
        }

        return clip;
    }

    public static String getClipboardText( final Context context )
    {
        final ClipData clip = readClipboard( context );

        // A null clip and a clip with no items are both reported as no text.
        if ( clip == null || clip.getItemCount() == 0 )
        {
            Logger.verbose( logTag, stringTable[ 36 ] );
            return null;
        }

        // Only the first item is used. Items that carry no text, such as a URI-only clip, give
        // null.
        final CharSequence text = clip.getItemAt( 0 ).getText();
        if ( null == text )
            return null;

        return text.toString();
    }

    // endregion

    // -------------------------------------------------------------------------
    // region Package info
    // -------------------------------------------------------------------------


    public static boolean isMainProcess( Context context )
    {
        try
        {
            // Compares the process name declared for the application with the process this code
            // runs in. When getCurrentProcessName cannot find the process it returns "", and the
            // result is false.
            return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).applicationInfo.processName.equals(
                    getCurrentProcessName( context ) );
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            // we reference ourselves - how can it not be found?
            Logger.unexpected( logTag, stringTable[ 48 ] );
            return false;
        }
    }

    /**
     * @return true when there's an activity with a different process name or the package can't be read, false otherwise.
     */
    public static boolean hasMultiProcessActivities( Context context )
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_ACTIVITIES );
            // A package that declares no activities has a null array, which is read as empty, so
            // the method returns false.
            for (ActivityInfo activityInfo : packageInfo.activities == null ? new ActivityInfo[0] : packageInfo.activities) {
                // Any single activity whose process differs from the application's default process
                // is enough to return true.
                if( !activityInfo.processName.equals( packageInfo.applicationInfo.processName ) )
                {
                    return true;
                }
            }

            return false;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.unexpected( logTag, stringTable[ 6 ] );
            // A package that cannot be read is treated as multi-process.
            return true;
        }
    }

    public static String getCurrentProcessName( Context context )
    {
        final ActivityManager activityManager = (ActivityManager)context.getSystemService( stringTable[ 3 ] );
        // getRunningAppProcesses may return null, and that case is logged and answered with "".
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        if ( processes == null )
        {
            Logger.debug( logTag, stringTable[ 4 ]);
            return "";
        }

        for ( ActivityManager.RunningAppProcessInfo processInfo : processes )
        {
            // The current process is found by matching its pid against the running processes.
            if ( processInfo.pid == android.os.Process.myPid() )
            {
                return processInfo.processName;
            }
        }
        Logger.debug( logTag, stringTable[ 5 ]);
        return "";
    }

    public static String getServiceProcessName( Context context, String service )
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), PackageManager.GET_SERVICES );
            if( packageInfo != null && packageInfo.services != null ) {
                // Matches the service by its exact declared class name. A missing package entry, a
                // missing services array or no match all give "".
                for (ServiceInfo serviceInfo : packageInfo.services) {
                    if( serviceInfo.name != null && serviceInfo.name.equals(service) )
                    {
                        return serviceInfo.processName;
                    }
                }
            }

            Logger.debug( logTag, stringTable[ 0 ] + service + stringTable[ 2 ]);
            return "";

        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.unexpected( logTag,stringTable[ 1 ] );
            return "";
        }
    }

    public static String getAppVersionName( Context context )
    {
        try
        {
            return context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionName;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            Logger.error( logTag, stringTable[ 7 ], e );
            // Returns the fallback text in entry 8 instead of null, so callers such as
            // buildDeviceInfo always get a string.
            return stringTable[ 8 ];
        }
    }

    /**
     * @return <manufacurer> <model>
     */
    public static String getDeviceModelName()
    {
        final String manufacturer = Build.MANUFACTURER;
        final String prefix;

        // Capitalizes only the first letter of the manufacturer. For example, "samsung" with model
        // "SM-G970F" gives "Samsung SM-G970F", while "Google" is used as it is.
        if ( Character.isLowerCase( manufacturer.charAt( 0 ) ) )
        {
            prefix = ( "" + Character.toUpperCase( manufacturer.charAt( 0 ) ) ) + manufacturer.substring( 1 );
        }
        else
        {
            prefix = manufacturer;
        }

        return prefix + " " + Build.MODEL;
    }

    /**
     * @return String sdk version number, such as 14 or 16
     */
    public static String getSdkVersion()
    {
        return Integer.toString( Build.VERSION.SDK_INT );
    }

    /**
     * Returns true if the @ApptimizeExplicitlyEnabled marker is on the specified activity's class.
     */
    public static boolean isExplicitlyEnabled( Activity activity )
    {
        return activity != null && activity.getClass().isAnnotationPresent( ApptimizeExplicitlyEnabled.class );
    }

    /**
     * Returns the activity behind the context, or else the first record found through reflection
     * whose flag field is false, as long as ReflectionState grants access.
     */
    @SuppressWarnings( "unchecked" )
    public static Activity findActivity( Context context )
    {
        // Lookup order: the context itself, then its direct base context (one wrapper level only),
        // then the reflective scan.
        if ( context instanceof Activity )
            return ( Activity )context;

        if ( context instanceof ContextWrapper )
        {
            Context base = ( ( ContextWrapper )context ).getBaseContext();
            if ( base instanceof Activity )
            {
                return ( Activity )base;
            }
        }

        // The reflective scan runs only when ReflectionState grants the slot, and the finally
        // block releases it on every exit path, including the early return.
        if ( ReflectionState.tryAcquire() )
        {

            try
            {
                final Class reflectedClass = Class.forName( stringTable[ 23 ] );

                final Method accessor = reflectedClass.getMethod( stringTable[ 21 ] );
                // The accessor is static, so it is invoked with a null receiver to get the
                // instance that holds the record map.
                final Object instance = accessor.invoke( null );
                final Field mapField = reflectedClass.getDeclaredField( stringTable[ 22 ] );
                mapField.setAccessible( true );

                Map<Object, Object> records = ( Map<Object, Object> )mapField.get( instance );
                if ( null == records )
                {
                    return null;
                }

                // Returns the value of the first record whose flag field is false. Which record
                // counts as first depends on the map's iteration order, and when no record
                // qualifies the method falls through to null.
                for ( Object record : records.values() )
                {
                    Class recordClass = record.getClass();
                    final Field flagField = recordClass.getDeclaredField( stringTable[ 26 ] );
                    flagField.setAccessible( true );
                    if ( !flagField.getBoolean( record ) )
                    {
                        final Field valueField = recordClass.getDeclaredField( stringTable[ 25 ] );
                        valueField.setAccessible( true );
                        return ( Activity )valueField.get( record );
                    }
                }
            }
            catch ( ClassNotFoundException e )
            {
                Logger.info( logTag, stringTable[ 16 ], e );
            }
            catch ( NoSuchFieldException e )
            {
                Logger.info( logTag, stringTable[ 17 ], e );
            }
            catch ( IllegalAccessException e )
            {
                Logger.info( logTag, stringTable[ 18 ], e );
            }
            catch ( ClassCastException e )
            {
                Logger.info( logTag, stringTable[ 19 ], e );
            }
            catch ( NoSuchMethodException e )
            {
                Logger.info( logTag, stringTable[ 20 ], e );
            }
            catch ( InvocationTargetException e )
            {
                Logger.info( logTag, stringTable[ 28 ], e );
            }
            catch ( NullPointerException e )
            {
                Logger.info( logTag, stringTable[ 24 ], e );
            }
            catch ( Exception e )
            {
                Logger.info( logTag, stringTable[ 27 ], e );
            }
            finally
            {
                ReflectionState.release();
            }
        }

        return null;
    }

    public static void runTask( final DebugFlags task )
    {
        MainThreadTask mainThreadTask = new MainThreadTask( task );
        // Prefers running the task on the main thread through mainHandler, and uses the shared
        // pool only when no main Looper existed at class load.
        if ( mainHandler != null )
        {
            mainHandler.post( mainThreadTask );
        }
        else
        {
            ThreadPools.threadPool.submit( mainThreadTask );
        }
    }

    public static java.io.File getExternalFile()
    {
        // Disk writes are allowed only for the File construction, and the previous thread policy
        // is restored in finally even if the lookup throws.
        final StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            return new File( Environment.getExternalStorageDirectory(), stringTable[38] );
        }
        finally
        {
            StrictMode.setThreadPolicy( oldPolicy );
        }
    }

    public static void tagThreadForTraffic()
    {
        // tags from -256 to -1 are reserved, so move the thread id out of that range
        int threadIdForTraffic = ( int )Thread.currentThread().getId();
        // The long thread id is cast to int, so large ids can wrap to negative values. Steps of
        // 100 move the tag out of the reserved range. For example, id 4294967196 casts to -100,
        // which is in range, and one step gives 0.
        while ( threadIdForTraffic >= -256 && threadIdForTraffic <= -1 )
        {
            threadIdForTraffic += 100;
        }

        TrafficStats.setThreadStatsTag( threadIdForTraffic );
    }

    /**
     * Puts the delimiter only between elements. For example, ["a","b","c"] with "," gives "a,b,c".
     * An empty collection gives "".
     */
    public static String join(Collection<String> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator iter = s.iterator();
        while (iter.hasNext()) {
            builder.append((String)iter.next());
            // Skips the delimiter after the last element, so the output has no trailing separator.
            if (!iter.hasNext()) {
                continue;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }

    public static Date toDate( Long val )
    {
        // Wraps the timestamp in TimestampDate, passing null for its second argument.
        return new TimestampDate( val, null );
    }
}
