package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Does the host's part that Android does for the app under Robolectric: one instance of each
 * service, started intents delivered to it, bound services connected, media and storage present,
 * and loopers, IntentService workers and AsyncTasks run until the app is quiet.
 */
public final class Host
{
    /** Duration the shadow MediaPlayer gives every data source, in ms. */
    public static final int TRACK_DURATION = 3000;

    private static final String P = "com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3.";

    private static Application app;

    /**
     * One controller per service class, so every start and every lookup reaches the same instance,
     * as Android keeps one instance of a service.
     */
    private static final Map<Class<?>, ServiceController<?>> services = new HashMap<>();

    /**
     * Copy-on-write, because AsyncTasks add futures from any thread while settle iterates and
     * removes them.
     */
    private static final List<Future<?>> tasks = new CopyOnWriteArrayList<>();

    private static ExecutorService taskPool;

    /**
     * Raised for each delivered intent, so every start gets a new id.
     */
    private static int startId;

    private Host()
    {
    }

    /** Launches Audio262426 as the launcher would. */
    public static ActivityController<Audio262426> launch()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return launch(intent);
    }

    /** Launches Audio262426 with the given intent, with its services ready to bind, and settles. */
    public static ActivityController<Audio262426> launch(Intent intent)
    {
        prepare();
        // Every data source reports 3000 ms and a preparation delay of 0 ms.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_DURATION, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Unbinding does not call onServiceDisconnected, as on a device where that call comes only
        // when the service is lost.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        AudioService audioService = service(AudioService.class);
        // Registered before the activity is built, because setup() starts it and it binds then.
        bindable(audioService, P + "audio.action.START", audioService.getPlayAction());
        bindable(service(AudioCacheService.class), P + "AudioCache.action.START");
        ActivityController<Audio262426> controller = Robolectric.buildActivity(Audio262426.class, intent).setup();
        // Lets the connections and the work they start finish before the controller is returned.
        settle();
        return controller;
    }

    /** Registers the service's binder for the intents (its class with each action) that the screen binds with. */
    private static void bindable(Service service, String... actions)
    {
        // The binder is obtained once and handed out for every bind intent listed.
        IBinder binder = service.onBind(new Intent(app, service.getClass()));
        for (String action : actions) {
            // A bind is matched on the whole intent, action included, so each action needs its own
            // entry.
            Intent intent = new Intent(action, null, app, service.getClass());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        }
    }

    /**
     * Long-presses the row at position and picks the item of the given group in the context menu
     * that opens, as a user would; false where the menu has no item of that group.
     */
    public static boolean pickContextItem(Audio262426 activity, int position, int group)
    {
        ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position).performLongClick();
        // The long press opens the context menu as an AlertDialog; the latest dialog is that menu.
        AlertDialog menuDialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menuDialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getGroupId() == group) {
                shadowOf(menuDialog).clickOnItem(i);
                return true;
            }
        }
        // Closed so no open menu is left behind for later steps.
        menuDialog.dismiss();
        return false;
    }

    /** The one instance of a service class, created on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls)
    {
        // Runs first so a controller left over from an earlier test's application is never
        // returned.
        prepare();
        ServiceController<?> controller = services.get(cls);
        if (controller == null) {
            // Only created; onStartCommand comes when settle delivers a started intent.
            controller = Robolectric.buildService(cls, new Intent(app, cls)).create();
            services.put(cls, controller);
        }
        return (T) controller.get();
    }

    /**
     * Runs the app until it is quiet: idles the main looper, delivers each started service intent
     * to its service, waits for IntentService workers and AsyncTasks, and repeats.
     */
    public static void settle()
    {
        prepare();
        Looper mainLooper = Looper.getMainLooper();
        // At most 200 rounds; an app that keeps starting work makes settle throw instead of
        // looping forever.
        for (int round = 0; round < 200; round++) {
            shadowOf(mainLooper).idle();
            boolean worked = false;
            Intent intent;
            // Under Robolectric startService only queues the intent; it reaches the service here.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Class<? extends Service> cls = serviceClass(intent);
                service(cls);
                services.get(cls).withIntent(intent).startCommand(0, ++startId);
                worked = true;
            }
            for (ServiceController<?> controller : new ArrayList<>(services.values())) {
                if (controller.get() instanceof IntentService) {
                    // The IntentService's worker looper is reached by reflection; idling it runs
                    // the queued onHandleIntent calls.
                    Looper looper = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
                    shadowOf(looper).idle();
                }
            }
            // Iterates a snapshot, so tasks added meanwhile are waited on in the next round.
            for (Future<?> task : tasks) {
                try {
                    // Waits up to 10 s per task; a timeout is caught like a failure and the task
                    // is dropped all the same.
                    task.get(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // a failed or cancelled task has ended too; its AsyncTask reports it
                }
                tasks.remove(task);
                worked = true;
            }
            // Quiet only when a round delivered no intent, ran no task and the main looper has
            // nothing left due.
            if (!worked && shadowOf(mainLooper).isIdle()) {
                return;
            }
        }
        throw new IllegalStateException("the app did not settle");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent)
    {
        try {
            // The started intent must name its class; an implicit intent fails here with a
            // NullPointerException.
            return (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts afresh for each test's application, as a new process would: no services yet, no static
     * state of the last test's app, AsyncTasks run on a tracked pool.
     */
    static void prepare()
    {
        // Robolectric creates a new application for each test, so a different instance means a new
        // test.
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            // Static singletons are cleared so one test's receivers, playlist, cache maps and
            // service never reach the next.
            ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
            ReflectionHelpers.setStaticField(Audio262426_PlaylistManager.class, "currentPlaylist", null);
            ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
            ReflectionHelpers.setStaticField(AudioService.class, "instance", null);
            for (ServiceController<?> controller : services.values()) {
                // Quits the earlier workers' loopers so their threads end.
                if (controller.get() instanceof IntentService) {
                    ((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).quit();
                }
            }
            services.clear();
            tasks.clear();
            if (taskPool != null) {
                taskPool.shutdownNow();
            }
            taskPool = Executors.newCachedThreadPool();
            // AsyncTasks run on taskPool and their futures are recorded so settle can wait on
            // them.
            ShadowPausedAsyncTask.overrideExecutor(task -> tasks.add(taskPool.submit(task)));
        }
    }
}
