/*
 * Shows the battery status screen. It applies the saved light or dark theme, loads a banner ad
 * when a network is up, reports a screen view to analytics, and starts a background thread that
 * keeps a battery receiver registered in repeating 50-second windows. Each battery broadcast
 * updates a shared level value, fills the info list from stored timing text and a stored charge
 * timestamp, and sets the battery icon and percentage, counting the percentage up on first
 * display. A stored on/off switch decides whether the monitoring services run, and onDestroy
 * interrupts and joins the polling thread.
 */
package com.welleria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.concurrent.TimeUnit;

import ru.mail.android.mytarget.ads.CustomParams;
import ru.mail.android.mytarget.ads.MyTargetView;

public class MainActivity extends FragmentActivity {

    public MainActivity() {}

    PrefenceMySettings prefenceMySettings;

    /**
     * Preference key for the monitoring switch. First launch sets it to true, ButtonOnOff flips
     * it, and setOnOffButtonSettings reads it to choose the button image and to start or stop
     * services.
     */
    static final String KeySaveOnOff = "OnOffBattery";

    /**
     * Dialog id that onCreateDialog turns into the warning dialog.
     */
    private final int IDD_WARNING = 0;

    /**
     * These four resource strings are read once in onCreate, before the polling thread starts,
     * because the receiver uses them to build the time texts.
     */
    private String IsCollectingData;
    private String lessThanAMinute;
    private String hour;
    private String minutes;

    ImageView image1;
    /**
     * True from onCreate until the first count-up animation finishes. While it is true,
     * setImageLevelBattery animates the icon and counts the percentage up instead of setting it
     * directly.
     */
    boolean oneStart;
    SharedPreferences sharedPreferences;
    private final String ID_ADMOB = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Twelve icons ordered from empty to full. setImageLevelBattery picks one by level band: steps
     * of 8 up to 80, then 90, then 100.
     */
    int[] resImageBattery = {R.drawable.img_bat8, R.drawable.img_bat16, R.drawable.img_bat24,
            R.drawable.img_bat32, R.drawable.img_bat40, R.drawable.img_bat48,
            R.drawable.img_bat56, R.drawable.img_bat64, R.drawable.img_bat72,
            R.drawable.img_bat80, R.drawable.img_bat90, R.drawable.img_bat100};

    TextView textViewLevelBattery;
    MyTargetView myTargetView;
    /**
     * Polling thread that owns the receiver's register/unregister cycle. onDestroy interrupts and
     * joins it.
     */
    Thread newThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Убираем заголовок в активити для Android 2.3
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1)
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Тема установки.
        // Получаем файл настроек чтобы проверить включена ли у нас темная тема
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing setting defaults to true, so a fresh install gets the dark theme. setTheme has
        // to run before super.onCreate and setContentView so the inflated views pick up the theme.
        final boolean darkTheme = sharedPreferences.getBoolean("DarkTheme", true);
        // Устанавливаем нашу тему в соответствии с  настройками. По умолчанию темная тема.
        if (darkTheme) setTheme(R.style.AppThemeDark);
        else setTheme(R.style.AppTheme);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tabs);

        // Устанавливаем фон в соответствии с установками. По умолчанию темный.
        if (darkTheme) {
            // The dark backgrounds are set in code after inflation, so the layout must already be
            // in place here.
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
            RelativeLayout relativeLayout2 = (RelativeLayout) findViewById(R.id.layout1);
            relativeLayout2.setBackgroundColor(Color.parseColor("#444c59"));
            relativeLayout.setBackgroundResource(R.drawable.back_shadow_dark);
        }

        // Settings helper used for the switch and the first-run flag. setListInfo and
        // getTimeFullChargedBattery create their own fresh instance on each call.
        prefenceMySettings = new PrefenceMySettings(this);


        IsCollectingData = getResources().getString(R.string.is_collecting_data);
        lessThanAMinute = getResources().getString(R.string.less_than_a_minute);
        hour = getResources().getString(R.string.hour);
        minutes = getResources().getString(R.string.minutes);


        // ЗАГРУЗКА РЕКЛАМЫ
        if (isConnectivity()) {
            // The ad view is only created when a network is connected or connecting at creation
            // time. Otherwise myTargetView stays null, and the lifecycle methods check for that.
            setMyTarget();
        }

        // Получаем экземпляр Tracker  для отправки статистики гугл аналитик
        Tracker t = ((TalkingBattery) this.getApplication()).getTracker(
                TalkingBattery.TrackerName.APP_TRACKER);
        // Устанавливаем экран стат.
        t.setScreenName("Home");
        // Отправляем данные стат.
        t.send(new HitBuilders.AppViewBuilder().build());


        // Both views must be found before the polling thread starts, because the receiver writes
        // to them.
        image1 = (ImageView) findViewById(R.id.imageView);
        textViewLevelBattery = (TextView) findViewById(R.id.textLevelBattery);



        // The receiver is registered on the polling thread but its callbacks run on the main
        // thread. The first sticky broadcast therefore arrives after onCreate returns, and
        // oneStart is already true by then.
        updateListViewInfo();
        oneStart = true;

        // сервис
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // This starts a service unconditionally. setOnOffButtonSettings at the end of onCreate
            // then starts or stops services to match the stored switch.
            startService(new Intent(this, OnServiceStart.class));
        } else {
            startService(new Intent(this, MyBatteryService.class));
        }

        // Проверяем на первый запуск.
        boolean hasVisited = prefenceMySettings.loadBoolean("hasVisited");
        // On first launch the switch is turned on and the intro screen opens. The visited flag is
        // then saved so this branch runs only once.
        if (!hasVisited) {
            prefenceMySettings.saveBoolean(KeySaveOnOff, true);
            startActivity(new Intent(this, OneStart.class));
            prefenceMySettings.saveBoolean("hasVisited", true);

        }

        // Applies the stored switch state to the button image and the services. On first launch it
        // sees the switch that was just set to true.
        setOnOffButtonSettings();

    }

    /**
     * Only IDD_WARNING builds a dialog, and every other id returns null. Because
     * setCancelable(false) is set, only the OK button can dismiss it.
     */
    @Override protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch(id)
        {
            case IDD_WARNING:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.message).setTitle("Внимание!").setCancelable(false)
                        .setPositiveButton("ОК", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                            }
                        });

                dialog = builder.create();
                break;

            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    // Реклама ADMOB
    public void setMyAdMob(){

    }

    // Реклама MyTarget
    private  MyTargetView.MyTargetViewListener myTargetViewListener = new MyTargetView.MyTargetViewListener() {
        // Called once the banner has loaded. Starting the view makes the ad appear.
        @Override
        public void onLoad(MyTargetView myTargetView) {
            // Ad received. Start processing
            MainActivity.this.myTargetView.start();
        }

        @Override
        public void onNoAd(String s, MyTargetView myTargetView) {
            // Ad loading failed. Error message is in s parameter
        }

        @Override
        public void onClick(MyTargetView myTargetView) {
            // User clicked the banner. Redirecting to another app (for example, browser) added to activity stack
        }
    };

    /**
     * Adds a banner sized 320 by 50 density-independent pixels to the main layout. For example, at
     * density 2.0 it becomes 640 by 100 pixels.
     */
    void setMyTarget(){

        // MyTarget реклама
        RelativeLayout mainLayout =(RelativeLayout) findViewById(R.id.mainLayout);

        float density = getResources().getDisplayMetrics().density;
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) (320 * density), (int) (50 * density));
        relativeLayoutParams.height = (int) (50 * density);
        relativeLayoutParams.width = (int)(320 * density);

        // The listener field is already set at construction, so it exists before the view starts
        // loading.
        myTargetView = new MyTargetView(this);
        mainLayout.addView(myTargetView , relativeLayoutParams);
        myTargetView.setListener(myTargetViewListener);
        CustomParams customParams = new CustomParams();
        customParams.setGender(1);
        customParams.setAge(23);
        myTargetView .init(7855, customParams);
        myTargetView .load();

    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            // Each handled item returns true to consume the click. Unknown items fall through to
            // the superclass.
            case R.id.energy_settings:
                energySettingsButton();
                return true;
            case R.id.instal_uc_brauser:
                onClickReclam();
                return true;
            case R.id.menu_settings:
                showSettingsButton();
                return true;
            case R.id.review:

                Uri address = Uri.parse("http://market.android.com/details?id=com.welleria");
                Intent surf=new Intent(Intent.ACTION_VIEW, address);
                startActivity(surf);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onClickReclam() {
        Uri address = Uri.parse("http://down3.ucweb.com/ucbrowser/en/v2/?pub=YOUR_PUBLISHER_ID&version=2");
        Intent surf=new Intent(Intent.ACTION_VIEW, address);
        startActivity(surf);

    }

    public void showSettingsButton() {
        Intent i = new Intent(this, Prefs.class);
        startActivity(i);
    }

    public void energySettingsButton() {
        Intent i = new Intent(this, EnergyPrefs.class);
        startActivity(i);
    }


    // ОТСЛЕЖИВЕЕМ ИЗМЕНЕНИЯ ПОЛУЧАЯ ИНФОРМАЦИЮ о батарее
    // ПЕРИОДИЧЕСКИ ВКЛЮЧАЕМ МОНИТОРИНГ УРОВЕНЬ ЗАРЯДА
    private void updateListViewInfo(){
        // Loops until onDestroy. Each pass registers for the sticky ACTION_BATTERY_CHANGED, which
        // delivers the current state right away. It keeps the receiver for 50 seconds and then
        // unregisters. The screen is therefore refreshed on registration and on every battery
        // change inside each window.
        newThread = new Thread (new Runnable(){
            public void run(){
                while (!Thread.currentThread().isInterrupted()){
                    // No handler is given, so onReceive runs on the main thread even though
                    // registration happens here. That is why the receiver can touch views
                    // directly.
                    registerReceiver(myBatteryReceiverM,
                            new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    try {

                        // An interrupt ends the loop once the receiver is unregistered.
                        TimeUnit.SECONDS.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    // This runs after a normal 50-second sleep and also after an interrupt, so
                    // each registration is matched by an unregistration before the loop test.
                    unregisterReceiver(myBatteryReceiverM);
                }
            }
        });
        newThread.start();

    }

    // Получаем данные о состояние батареи
    private BroadcastReceiver myBatteryReceiverM = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {

            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A missing level defaults to 0, which selects the emptiest icon.
                // GlobalVariables.LEVEL keeps the latest value in a static field.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                GlobalVariables.LEVEL = level;

                // A missing status defaults to BATTERY_STATUS_UNKNOWN, so it is treated as not
                // charging. Only the CHARGING status counts as charging; FULL does not.
                Integer status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                Boolean isBatteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;



                // Определяет температуру батареи
                String batteryTemperature = String.valueOf(((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10) + "°C";


                // Определяет технологию батареи
                String batteryTechnology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                if (batteryTechnology == null) batteryTechnology = "неизвестно";

                setListInfo(batteryTechnology, batteryTemperature, isBatteryCharging);


                // ИЗМЕНИТЬ УРОВЕНЬ ЗАЫЯДА ИКОНКИ БАТАРЕИ
                setImageLevelBattery(level, isBatteryCharging);


            }
        }
    };

    /**
     * Builds five header/value pairs for the info list. The header array and the first two values
     * depend on charging. When charging, it shows the charged label and the stored charge time.
     * Otherwise it shows the stored discharge time and the not-charging label. Both cases end with
     * time since full charge, technology and temperature.
     */
    private void setListInfo(String batteryTechnology, String batteryTemperature, boolean isCharged){
        prefenceMySettings = new PrefenceMySettings(this);
        String[] valuesItem; String[] headerItems;
        ListView listView = (ListView) findViewById(R.id.list_info_battey);
        // Если   тема установлена темная и фон темный
        if (sharedPreferences.getBoolean("DarkTheme", true)) {
            listView.setBackgroundColor(Color.parseColor("#444c59"));
            listView.setDividerHeight(1);
        } else {
            listView.setDividerHeight(0);
        }

        if (isCharged) {
            headerItems = getResources().getStringArray(R.array.titleInfoHome);
            valuesItem = new String[]{getResources().getString(R.string.battey_charged_home),
                    getTimeCharged(), getTimeFullChargedBattery(),
                    batteryTechnology, batteryTemperature};
        } else {
            headerItems = getResources().getStringArray(R.array.titleInfoHome2);
            valuesItem = new String[]{getTimeDischarged(),
                    getResources().getString(R.string.battery_no_charged_home),
                    getTimeFullChargedBattery(), batteryTechnology, batteryTemperature};
        }
        ListMyAdapter listMyAdapter = new ListMyAdapter(this, headerItems, valuesItem);
        listView.setAdapter(listMyAdapter);
    }
    /**
     * A stored value of a single space is shown as the collecting-data text. Any other stored text
     * is shown as it is. getTimeCharged follows the same rule for its own key.
     */
    private String getTimeDischarged(){
        String s = prefenceMySettings.loadTextString("timeStringDicharhed");
        if (s.equals(" ")) s = IsCollectingData;
        return s;
    }
    private String getTimeCharged(){
        String s = prefenceMySettings.loadTextString("timeString");
        if (s.equals(" ")) s = IsCollectingData;
        return s;
    }


    // Определяет полный заряд батареи
    private String getTimeFullChargedBattery(){
        prefenceMySettings = new PrefenceMySettings(this);

        String timeS;
        long timeBase = prefenceMySettings.loadLong("TimeOnOfChargedBattery");
        Log.d("TestBatUsb", "getTimeFullChargedBattery() - " + timeBase);

        if (timeBase != -1) {
            // Переводит текущее время из милисекунд в минуты
            long timeOnOfChargedBattery = (System.currentTimeMillis()/ 60000) - timeBase;

            // Выводы для разных случаев
            if (timeOnOfChargedBattery < 60 && timeOnOfChargedBattery >= 1) {
                timeS = (timeOnOfChargedBattery) + minutes;
            } else if (timeOnOfChargedBattery < 1) {
                timeS = lessThanAMinute;
            } else
            if (timeOnOfChargedBattery > 1440) {
                int day = ((int) timeOnOfChargedBattery / 1440);
                int hours = ((int) (timeOnOfChargedBattery - day * 1440) / 60);
                int mins = ((int) (timeOnOfChargedBattery - (hours * 60) - (day * 1440)));
                Log.d("testTimeCharged", hours + "ч. " + mins + "мин");
                timeS = day + "д." + hours + hour + mins + minutes;
            } else {
                int hours = (int) timeOnOfChargedBattery / 60;
                int mins = (int) timeOnOfChargedBattery - hours * 60;
                timeS = hours + hour + mins + minutes;
            }

        } else {
            timeS = IsCollectingData;
        }
        // A single-space result falls back to the collecting-data text here too.
        if (timeS.equals(" ")) timeS = IsCollectingData;
        return timeS;
    }


    // ИЗМЕНИТЬ УРОВЕНЬ ЗАЫЯДА ИКОНКИ БАТАРЕИ
    public void setImageLevelBattery(final int levelBattery, boolean stateBattery){

        // Анимация если первый запуск
        if (oneStart){
            // 1) загружаем анимацию в Объект 'Animation' - анимация к ImageView
            Animation animationStart = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale);
            Animation animationStartText = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale);

            // 2) старт анимации
            textViewLevelBattery.startAnimation(animationStartText);
            image1.startAnimation(animationStart);
        }

        // Устанавливаем ресурс иконки в зависимости от уровня заряда.
            if (levelBattery <= 8) image1.setImageResource(resImageBattery[0]);
            else if (levelBattery <= 16)  image1.setImageResource(resImageBattery[1]);
            else if (levelBattery <= 24) image1.setImageResource(resImageBattery[2]);
            else if (levelBattery <= 32) image1.setImageResource(resImageBattery[3]);
            else if (levelBattery <= 40) image1.setImageResource(resImageBattery[4]);
            else if (levelBattery <= 48) image1.setImageResource(resImageBattery[5]);
            else if (levelBattery <= 56) image1.setImageResource(resImageBattery[6]);
            else if (levelBattery <= 64) image1.setImageResource(resImageBattery[7]);
            else if (levelBattery <= 72) image1.setImageResource(resImageBattery[8]);
            else if (levelBattery <= 80) image1.setImageResource(resImageBattery[9]);
            else if (levelBattery <= 90) image1.setImageResource(resImageBattery[10]);
            else if (levelBattery <= 100) image1.setImageResource(resImageBattery[11]);

        if (oneStart){
            // The count runs on its own thread so the 10 ms sleeps do not block the UI. Each step
            // posts its text to the UI thread. For example, level 50 gives 51 updates over about
            // half a second, from 0% to 50%.
            Thread myThread = new Thread(new Runnable() { // Создаем новый поток
                public void run() {

                    for (int i = 0; i <= levelBattery; i++){
                        final int finalI = i;
                        image1.post(new Runnable() { // Обновляем текст в UI-потоке
                            public void run() {

                                // Устанавливаем значение уровня зарядай батареи
                                textViewLevelBattery.setText(String.valueOf(finalI) + "%");
                            }
                        });
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared only after the count ends. A broadcast that arrives while the count
                    // is still running also takes the animated path.
                    oneStart = false;
                }
            });
            myThread.start();  // Запуск потока
        } else {
            // Устанавливаем значение уровня зарядай батареи
            textViewLevelBattery.setText(String.valueOf(levelBattery) + "%");
        }
    }


    public void ButtonOnOff(View view) {
        // Flips the stored switch and reapplies it, so the button image and services follow the
        // new value right away.
        boolean stateOnOff = !prefenceMySettings.loadBoolean(KeySaveOnOff);
        prefenceMySettings.saveBoolean(KeySaveOnOff, stateOnOff);
        setOnOffButtonSettings();
    }

    /**
     * When the switch is on, Android 4.0 and later start both services, and older versions start
     * only MyBatteryService. When it is off, the same set is stopped.
     */
    private void setOnOffButtonSettings(){
        Button buttonOnOff = (Button) findViewById(R.id.onOff);
        boolean onOffSettings = prefenceMySettings.loadBoolean(KeySaveOnOff);
        if (onOffSettings) {
            buttonOnOff.setBackgroundResource(R.drawable.button_on);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                startService(new Intent(this, OnServiceStart.class));
                startService(new Intent(this, MyBatteryService.class));
            } else {
                startService(new Intent(this, MyBatteryService.class));
            }
        } else {
            buttonOnOff.setBackgroundResource(R.drawable.button_off);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                stopService(new Intent(this, MyBatteryService.class));
                stopService(new Intent(this, OnServiceStart.class));
            } else {
                stopService(new Intent(this, MyBatteryService.class));
            }
        }
    }


    // ОПРЕДЕЛЯЕТ ПОДКЛЮЧЕНО ЛИ ВО ИНТЕРНЕТ
    private boolean isConnectivity() {
        // getActiveNetworkInfo returns null when no network is active, so the check covers that
        // before asking for the connection state.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Проверка на наличие подключения к интернету
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    @Override
    public void onPause() {
        // The ad view is paused before the activity pauses and resumed before super.onResume. It
        // exists only if setMyTarget ran.
        if (myTargetView != null) {myTargetView.pause();}
        super.onPause();
        if (myBatteryReceiverM != null) {
        }
    }

    @Override
    public void onResume() {
        if (myTargetView != null)
            myTargetView.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (myTargetView != null) {
            myTargetView.destroy();
        }
        super.onDestroy();
        // The polling thread unregisters the receiver and ends before the system drops it.
        if (newThread != null) {
            // Interrupting wakes the thread from its sleep. join then waits until its
            // unregisterReceiver call has run and the thread has ended.
            newThread.interrupt();
            try {
                newThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends the whole process instead of finishing the activity. The polling thread stops
        // with it, and onDestroy's cleanup is not reached this way.
        System.exit(0);
    }
}
