/*
 * The settings screen. It loads values from the UNIPINprefs shared preferences into its widgets,
 * shows the state and size of the compressed map file and of the cache, and hands clicks and
 * selections to listener classes that each receive the activity. onStart registers a receiver for
 * map download and file move broadcasts and onStop unregisters it, so updates arrive only while
 * the screen is visible. Pressing back starts a SettingsSaver thread. Several controls are loaded
 * but then hidden or disabled, including the server address, UUID, step length and developer view.
 */
package de.dalremex.unipin.Util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.dalremex.unipin.Main.MapScrollApplication;
import de.dalremex.unipin.R;

import java.io.File;
import java.util.Locale;

public class SettingsActivity extends Activity
{
    EditText uuidField;
    EditText serverAddressField;
    CheckBox developerViewCheckBox;
    CheckBox rotateCheckBox;
    CheckBox fingerprintsCheckBox;
    CheckBox tutorialCheckBox;
    CheckBox playSoundCheckBox;
    CheckBox vibrateCheckBox;
    
    
    CheckBox tilesDownloadCheckBox;
    
    Spinner languageSpinner;
    /**
     * Spinner index for the current locale: 0 for German and 1 for English. It keeps the int
     * default of 0 for any other language.
     */
    int languageIndex;
    Button mapDownloadButton;
    Button mapDeleteButton;
    Button selectFolderButton;
    TextView mapDownloadStatusView;
    TextView mapDownloadSizeView;
    TextView cacheUsageView;
    EditText mapFolderField;
    File file;
    private Button clearCacheButton;
    ProgressDialog progressDialog;
    private TextView serverAddressLabel;
    private TextView versionView;
    private Button anonymousButton;
    Context context;
    Activity activity;
    private RadioGroup stepLengthGroup;
    private RadioGroup tileResolutionGroup;

    /**
     * A new receiver is created in each onStart, so the instance unregistered in onStop is the one
     * that was registered.
     */
    private MapDownloadReceiver serviceReceiver;
    private IntentFilter filter;

    /**
     * Cancelled in onPause so that a pending message does not linger after the screen is left.
     */
    Toast toast;
    Object lock;

    String logTag = "SettingsActivity";

    /**
     * Deletes the app's cache directory, including the directory itself. Every exception is
     * swallowed, so callers get no sign of failure.
     */
    public static void clearCache(Context context)
    {
        try
        {
            File cache = context.getCacheDir();
            if (cache != null && cache.isDirectory())
            {
                deleteRecursively(cache);
            }
        }
        catch (Exception e)
        {
            // Nothing to do.
        }
    }

    // Switches the activity's resources to the given language
    static void setLocale(SettingsActivity activity, String language)
    {
        // Sets the locale on the activity's Resources configuration and applies it through
        // updateConfiguration, so resources looked up afterwards use that language.
        Locale locale = new Locale(language);
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        Configuration configuration = activity.getResources().getConfiguration();
        configuration.locale = locale;
        activity.getResources().updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Deletes depth-first: children go first, and it returns false at the first child that cannot
     * be removed; then the directory or file itself is deleted. For a plain file the loop is
     * skipped and only delete runs.
     */
    private static boolean deleteRecursively(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }
        
        // The directory is now empty so delete it
        return dir.delete();
    }

    static void showProgressDialog(SettingsActivity activity)
    {
        // The dialog is created on the UI thread, so this can be called from a background thread.
        activity.runOnUiThread(new ShowProgressDialog(activity));
    }

    public final void startMapDownload()
    {
        Intent intent = new Intent(this, MapDownloadService.class);
        // The service ignores the start while its download thread is already running.
        startService(intent);
    }

    public final void stopMapDownload()
    {
        Intent intent = new Intent(this, MapDownloadService.class);
        // Stopping the service runs its onDestroy, which clears the running flag and removes the
        // notification.
        stopService(intent);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is not called, so back does not close the screen here; saving runs
        // on a separate SettingsSaver thread instead.
        SettingsSaver thread = new SettingsSaver(this);
        thread.start();        
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle saveInstanceState)
    {
        Log.v(logTag, "onCreate()");
        super.onCreate(saveInstanceState);
        setContentView(R.layout.settings);

        // Locking to portrait keeps rotation from changing the orientation while this screen is
        // open.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context = this;

        activity = this;
        lock = new Object();

        if (MapScrollApplication.messenger == null)
        {
            // A DialogPresenter is created only if none exists yet; it is bound to a Handler on
            // this thread and to this activity.
            MapScrollApplication.messenger = new DialogPresenter(new Handler(), this); 
        }

        serverAddressField = (EditText) findViewById(R.id.etServerAddress);
        uuidField = (EditText) findViewById(R.id.etUUID);

        versionView = (TextView) findViewById(R.id.tvVersionInfo);
        try
        {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo appInfo;
            appInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            final String releaseVersion = appInfo.versionName;
            // If the package is not found, the version text stays unset and the exception is only
            // printed.
            versionView.setText(" Version: " + releaseVersion);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        mapDownloadButton = (Button) findViewById(R.id.btnMapDownload);
        mapDeleteButton = (Button) findViewById(R.id.btnMapDownloadDelete);
        selectFolderButton = (Button) findViewById(R.id.btnSelectFolder);

        mapDownloadStatusView = (TextView) findViewById(R.id.tvMapDownloadStatusValue);
        mapDownloadSizeView = (TextView) findViewById(R.id.tvMapDownloadSizeValue);
        cacheUsageView = (TextView) findViewById(R.id.tvCacheUsageValue);
        mapFolderField = (EditText) findViewById(R.id.etMapFileFolder);

        // The folder field shows the private UniPIN directory when the map lives there; otherwise
        // it shows the external map path, which may be null.
        if (MapScrollApplication.compressedMapFileInPrivateFolder)
        {
            mapFolderField.setText(getDir("UniPIN", Context.MODE_PRIVATE).getAbsolutePath());
        }
        else
        {
            mapFolderField.setText(MapScrollApplication.mapFilePath); 
        }

        serverAddressLabel = (TextView) findViewById(R.id.tvServerAddress);

        File mapFile;

        File cacheDir = getCacheDir();
        long usage = 0;
        
        // Only top-level entries are summed, and File.length does not give the size of a
        // subdirectory's contents.
        File[] cacheFiles = cacheDir.listFiles();
        
        for (File cacheFile : cacheFiles)
        {
            usage += cacheFile.length();
        }
        
        // Above 1024 KB the size is shown in whole MB, otherwise in whole KB. For example,
        // 3,500,000 bytes is 3417 KB, which shows as "3 MB".
        if (usage / 1024 > 1024)
        {
            cacheUsageView.setText(String.valueOf((usage / 1024 / 1024)) + " MB");
        }
        else
        {
            cacheUsageView.setText(String.valueOf((usage / 1024)) + " KB");
        }

        if (MapScrollApplication.compressedMapFileInPrivateFolder)
        {
            String privatePath = "UniPIN";
            // The private map is found through fileStore, and the external one by appending
            // ntnavmap.cmf to mapFilePath. With no path set, mapFile stays null and the
            // missing-file branch below runs.
            mapFile = MapScrollApplication.fileStore.getFileFromPrivateStorage(privatePath, "ntnavmap.cmf");
        }
        else
        {
            if (MapScrollApplication.mapFilePath != null)
            {
                String mapFilePath = MapScrollApplication.mapFilePath + "/ntnavmap.cmf";
                mapFile = new File(mapFilePath);
                Log.v("getFileFromStorage", "Reading: " + mapFile.getAbsolutePath());
            }
            else
            {
                mapFile = null;
            }
        }

        if (mapFile != null && mapFile.exists())
        {
            Log.v(logTag, "CompressedMapFile exists");
            mapDeleteButton.setEnabled(true);
            mapDeleteButton.setClickable(true);

            // While a download runs, the status reads downloading and the download button becomes
            // cancel; the saved-size comparison is skipped.
            if (MapScrollApplication.mapDownloadRunning)
            {
                mapDownloadStatusView.setText(getString(R.string.general_downloading));

                mapDownloadButton.setText(getString(R.string.general_cancel));
            } 
            else
            {
                final long filesize = mapFile.length();
                SharedPreferences settings = getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE); // Read SharedPrefs
                // A value of -1 means no expected size was ever stored.
                final long requestedSize = settings.getLong("de.dalremex.unipin.CompressedMapFileSize", -1); // Read SharedPrefs

                final boolean finished = settings.getBoolean("de.dalremex.unipin.MapDownload.Finished", false);

                // state is 1 when the size matches the stored expected size, -1 when no expected
                // size is stored, 2 when the download was marked finished but the size differs,
                // and 0 for an unfinished download. For example, a 5 MB file with 8 MB stored and
                // finished false gives 0.
                int state = 0;

                // The size match is tested first, so a file of exactly the stored size counts as
                // OK whatever the finished flag says.
                if (filesize == requestedSize)
                { // State 1
                    state = 1;
                } else if (requestedSize == -1)
                {
                    state = -1;
                } else
                {
                    if (finished)
                    { // SharedPrefs entry true, but file has wrong size: wrong
                      // download
                        state = 2;
                    } else
                    { // SharedPrefs entry false: Unfinished download
                        state = 0;
                    }
                }

                // Button & Textanzeige
                if (state == 1)
                {
                    mapDownloadStatusView.setText(getString(R.string.general_ok));
                    mapDownloadButton.setText(getString(R.string.general_download));
                    // With an up-to-date map the download button is disabled.
                    mapDownloadButton.setEnabled(false);
                } 
                else if (state == 0)
                {
                    mapDownloadStatusView.setText(getString(R.string.general_unfinished));
                    mapDownloadButton.setText(R.string.general_continue);
                    mapDownloadButton.setEnabled(true);
                } 
                else if (state == 2)
                {
                    mapDownloadStatusView.setText(getString(R.string.general_outofdate));
                    mapDownloadButton.setText(R.string.general_update);
                    mapDownloadButton.setEnabled(true);
                } 
                else
                {
                    mapDownloadStatusView.setText(getString(R.string.general_unknown));
                    mapDownloadButton.setText(R.string.general_download);
                    mapDownloadButton.setEnabled(true);
                }
            }

            // The map size uses the same KB/MB rule as the cache usage above.
            if ((mapFile.length() / 1024) > 1024)
            {
                mapDownloadSizeView.setText(String.valueOf((mapFile.length() / 1024 / 1024)) + " MB");
            }
            else
            {
                mapDownloadSizeView.setText(String.valueOf((mapFile.length() / 1024)) + " KB");
            }
        } 
        else
        {
            // mapFile may be null here, and string concatenation then prints it as null.
            Log.v(logTag, "CompressedMapFile doesn't exist, file is " + mapFile);
            mapDownloadStatusView.setText(getString(R.string.general_missing));
            // Without a map file, the size shows 0 KB and the delete button is neither enabled nor
            // clickable.
            mapDownloadSizeView.setText(String.valueOf(0) + " KB");

            mapDeleteButton.setEnabled(false);
            mapDeleteButton.setClickable(false);
        }

        developerViewCheckBox = (CheckBox) findViewById(R.id.cbDeveloperView);
        tilesDownloadCheckBox = (CheckBox) findViewById(R.id.cbTilesDownload);
        developerViewCheckBox.setOnClickListener(new RestartRequiredListener(this));
        rotateCheckBox = (CheckBox) findViewById(R.id.cbRotate);
        fingerprintsCheckBox = (CheckBox) findViewById(R.id.cbDrawFingerprints);
        tutorialCheckBox = (CheckBox) findViewById(R.id.cbTutorial);
        playSoundCheckBox = (CheckBox) findViewById(R.id.cbPlaySound);
        vibrateCheckBox = (CheckBox) findViewById(R.id.cbVibrate);
        languageSpinner = (Spinner) findViewById(R.id.spLanguageSelection);

        // The language index set below assumes this array's order, with German at 0 and English at
        // 1.
        final String[] languages = getResources().getStringArray(R.array.settings_language_values);

        final int spinnerDropdown = android.R.layout.simple_spinner_item;
        final ArrayAdapter<String> languageSpinnerAdapter = new ArrayAdapter<String>(this, spinnerDropdown, languages);
        languageSpinner.setAdapter(languageSpinnerAdapter);

        SharedPreferences settings = getSharedPreferences("UNIPINprefs", Context.MODE_PRIVATE); // Read SharedPrefs
        // Each widget takes its stored value from UNIPINprefs, with the given default when the key
        // is missing; the UUID defaults to Anonymous.
        String savedUUID = settings.getString("de.dalremex.unipin.UUID", "Anonymous");
        uuidField.setText(savedUUID);
        String savedServerAddress = settings.getString("de.dalremex.unipin.ServerAddress", "mapserver.example");
        serverAddressField.setText(savedServerAddress);
        
        // The developer view always starts unchecked; no stored value is read for it.
        boolean developerView = false;
        developerViewCheckBox.setChecked(developerView);
        
        boolean tileDownloadWLAN = settings.getBoolean("de.dalremex.unipin.TileDownloadOnlyWLAN", true);
        tilesDownloadCheckBox.setChecked(tileDownloadWLAN);

        boolean alwaysRotate = settings.getBoolean("de.dalremex.unipin.AlwaysRotate", false);
        rotateCheckBox.setChecked(alwaysRotate);

        boolean drawFingerprints = settings.getBoolean("de.dalremex.unipin.DrawFingerprints", false);
        fingerprintsCheckBox.setChecked(drawFingerprints);

        boolean useTutorial = settings.getBoolean("de.dalremex.unipin.TutorialOverlay", true);
        tutorialCheckBox.setChecked(useTutorial);

        boolean playSound = settings.getBoolean("de.dalremex.unipin.PlaySound", true);
        playSoundCheckBox.setChecked(playSound);

        boolean vibrate = settings.getBoolean("de.dalremex.unipin.Vibrate", true);
        vibrateCheckBox.setChecked(vibrate);

        // Initialize language selection
        String language = getResources().getConfiguration().locale.getLanguage();
        // Only de and en select an entry; for any other locale the spinner keeps its default
        // position.
        if (language.equals("de"))
        {
            languageIndex = 0;
            languageSpinner.setSelection(languageIndex);
        } 
        else if (language.equals("en"))
        {
            languageIndex = 1;
            languageSpinner.setSelection(languageIndex);
        }
        languageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this));

        anonymousButton = (Button) findViewById(R.id.btnSetAnonymous);

        anonymousButton.setOnClickListener(new AnonymousToggleListener(this));

        mapDownloadButton.setOnClickListener(new DownloadButtonListener(this));
        mapDeleteButton.setOnClickListener(new DeleteButtonListener(this));
        clearCacheButton = (Button) findViewById(R.id.btnClearCache);
        clearCacheButton.setOnClickListener(new CacheSizeListener(this));
        selectFolderButton.setOnClickListener(new DirectorySelectListener(this));

        stepLengthGroup = (RadioGroup) findViewById(R.id.rgStepLength);
        stepLengthGroup.setOnCheckedChangeListener(new StepLengthListener(this));

        // A stored step length overwrites the application-wide value, which serves as the default
        // when nothing is stored.
        MapScrollApplication.selectedStepLength = settings.getInt("de.dalremex.unipin.SelectedStepLength", 
        										  MapScrollApplication.selectedStepLength);

        // Values 0 to 2 check the matching radio button; any other value leaves the group
        // unchecked.
        if (MapScrollApplication.selectedStepLength == 0)
        {
            stepLengthGroup.check(R.id.radioStepLength0);
        } 
        else if (MapScrollApplication.selectedStepLength == 1)
        {
            stepLengthGroup.check(R.id.radioStepLength1);
        } 
        else if (MapScrollApplication.selectedStepLength == 2)
        {
            stepLengthGroup.check(R.id.radioStepLength2);
        }

        tileResolutionGroup = (RadioGroup) findViewById(R.id.rgTileResolution);
        tileResolutionGroup.setOnCheckedChangeListener(new TileResolutionListener(this));

        MapScrollApplication.selectedTileResolution = settings.getInt("de.dalremex.unipin.SelectedTileResolution", 
        										  MapScrollApplication.selectedTileResolution);
        // Tile resolution 0 is low and 1 is high; any other value checks nothing.
        if (MapScrollApplication.selectedTileResolution == 0)
        {
            tileResolutionGroup.check(R.id.radioTileResolutionLow);
        } 
        else if (MapScrollApplication.selectedTileResolution == 1)
        {
            tileResolutionGroup.check(R.id.radioTileResolutionHigh);
        }

        // Deactivate UI elements
        developerViewCheckBox.setVisibility(View.GONE);
        // Each hidden control is also disabled, so it ignores input.
        developerViewCheckBox.setEnabled(false);

        serverAddressLabel.setEnabled(false);

        stepLengthGroup.setVisibility(View.GONE);
        stepLengthGroup.setEnabled(false);

        TextView stepLengthLabel = ((TextView) findViewById(R.id.tvStepLength));
        stepLengthLabel.setVisibility(View.GONE);
        stepLengthLabel.setEnabled(false);

        // An input type of 0, InputType.TYPE_NULL, stops the keyboard from editing the server
        // address.
        serverAddressField.setInputType(0);
        serverAddressField.setEnabled(false);

        anonymousButton.setVisibility(View.GONE);
        anonymousButton.setEnabled(false);

        uuidField.setVisibility(View.GONE);
        uuidField.setEnabled(false);
    }

    @Override
    public void onDestroy()
    {
        Log.v(logTag, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        Log.v(logTag, "onPause()");
        super.onPause();
        // Guarded because toast may still be null here.
        if (toast != null)
        {
            toast.cancel();
        }
    }

    @Override
    public void onRestart()
    {
        Log.v(logTag, "onRestart()");
        super.onRestart();
    }

    @Override
    public void onResume()
    {
        Log.v(logTag, "onResume()");
        super.onResume();
    }

    @Override
    public void onStart()
    {
        Log.v(logTag, "onStart()");

        // The receiver listens for six actions: started, update and finished for the map download,
        // and update, finished and canceled for file moves. MapFileMover sends the finished move
        // action.
        serviceReceiver = new MapDownloadReceiver(this);

        filter = new IntentFilter();
        filter.addAction("de.dalremex.unipin.MapDownloadServiceFinished");
        filter.addAction("de.dalremex.unipin.MapDownloadServiceStarted");
        filter.addAction("de.dalremex.unipin.MapDownloadServiceUpdate");
        filter.addAction("de.dalremex.unipin.MoveFile.Update");
        filter.addAction("de.dalremex.unipin.MoveFile.Finished");
        filter.addAction("de.dalremex.unipin.MoveFile.Canceled");

        registerReceiver(serviceReceiver, filter);

        super.onStart();
    }

    @Override
    public void onStop()
    {
        Log.v(logTag, "onStop()");

        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(serviceReceiver);

        super.onStop();
    } 
}
