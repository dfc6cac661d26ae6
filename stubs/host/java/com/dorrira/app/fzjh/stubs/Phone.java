/*
 * Stand-in for the phone that runs the app (Android itself is Robolectric here). It installs the
 * app as a phone would (a signing certificate, mounted storage with free room), starts the
 * GameServer stand-in and points Constants at it, launches LauncherActivity, and runs the main
 * looper: it answers the permission request as a user would, prints each dialog's message and
 * presses the buttons it is told, starts the activities and services that the app asks for, and
 * prints what happens, until nothing happens for a while.
 */
package com.dorrira.app.fzjh.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.dorrira.app.fzjh.activity.LauncherActivity;
import com.dorrira.app.fzjh.service.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Phone {
    private static GameServer server;

    /** What the phone saw, one line each, as printed. */
    public final List<String> events = new ArrayList<>();
    /** Button texts to press, in order, on the dialogs that have them. */
    public final LinkedList<String> press = new LinkedList<>();
    public boolean denyPermissions;
    public long freeKB = 1024 * 1024;
    public final List<Activity> activities = new ArrayList<>();
    public final Map<Class<?>, Service> services = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private int dialogsSeen;
    private int boundSeen;
    private int unboundSeen;
    private ShadowActivity.PermissionsRequest permissionsSeen;
    private long lastEvent;

    /** The one game server of this run; Constants reads its address from "fzjh.server". */
    public static synchronized GameServer server() {
        if (server == null) {
            try {
                server = new GameServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("fzjh.server", server.base());
        }
        return server;
    }

    public static Path file(String name) {
        return name == null || name.isEmpty() ? null : Paths.get(name);
    }

    /** Installs the app: signed as an installed package is, with storage mounted and free room. */
    public void install() {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("3082phone0release0certificate".getBytes())};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int blocks = (int) (freeKB * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
        ShadowStatFs.registerStats(app.getFilesDir(), blocks, blocks, blocks);
    }

    /** Launches the app from the home screen and runs until it is quiet. */
    public LauncherActivity launch() {
        server();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        activities.add(launcher.get());
        say("screen: " + ((TextView) launcher.get().findViewById(com.dorrira.app.fzjh.base.R.id.text_view)).getText());
        run();
        return launcher.get();
    }

    public void say(String line) {
        System.out.println("phone: " + line);
        events.add(line);
        lastEvent = System.currentTimeMillis();
    }

    /** Runs the main looper until nothing has happened for 1.5 s (60 s at most). */
    public void run() {
        long start = System.currentTimeMillis();
        lastEvent = start;
        // Unlike a phone, which keeps running, this loop stops once no event has been recorded for
        // 1.5 s, or after 60 s, leaving any later posted work unrun.
        while (System.currentTimeMillis() - lastEvent < 1500 && System.currentTimeMillis() - start < 60000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            step();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void step() {
        for (Activity activity : new ArrayList<>(activities)) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != permissionsSeen) {
                permissionsSeen = request;
                answerPermissions(activity, request);
            }
            if (activity.isFinishing()) {
                activities.remove(activity);
                say("finished: " + activity.getClass().getSimpleName());
            }
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        while (dialogsSeen < dialogs.size()) {
            showDialog(dialogs.get(dialogsSeen++));
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            startActivity(started);
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            startService(started);
        }
        Intent stopped;
        while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
            // A stopped service is only printed here; it stays in services and its onDestroy is
            // not called, while Android destroys a stopped service that has no bound clients.
            say("service stopped: " + stopped.getComponent().getShortClassName());
        }
        List<?> bound = shadowOf(app).getBoundServiceConnections();
        List<?> unbound = shadowOf(app).getUnboundServiceConnections();
        // Only the game screen binds a service: MainService.
        for (; boundSeen < bound.size(); boundSeen++) {
            mainService().onBind(new Intent(app, MainService.class));
            say("service bound: MainService isForeground=" + MainService.isForeground());
        }
        for (; unboundSeen < unbound.size(); unboundSeen++) {
            mainService().onUnbind(new Intent(app, MainService.class));
            say("service unbound: MainService isForeground=" + MainService.isForeground());
        }
    }

    private void answerPermissions(Activity activity, ShadowActivity.PermissionsRequest request) {
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, denyPermissions ? -1 : 0);
        if (!denyPermissions) shadowOf(app).grantPermissions(request.requestedPermissions);
        say((denyPermissions ? "denied: " : "granted: ") + String.join(",", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void showDialog(Dialog dialog) {
        if (!(dialog instanceof AlertDialog)) return;
        CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
        say("dialog: " + message);
        if (press.isEmpty()) return;
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button != null && button.getText().toString().equals(press.peek())) {
                say("pressed: " + press.pop());
                button.performClick();
                return;
            }
        }
    }

    private void startActivity(Intent intent) {
        if (intent.getComponent() == null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return;
            // An intent without a component is printed and goes nowhere, while Android would
            // resolve it to an activity that handles it and start that activity.
            say("started: " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
            return;
        }
        say("started: " + intent.getComponent().getClassName());
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activities.add(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            say("no activity " + intent.getComponent());
        }
    }

    private void startService(Intent intent) {
        say("service: " + intent.getComponent().getShortClassName());
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            if (!services.containsKey(cls)) {
                services.put(cls, Robolectric.buildService(cls, intent).create().get());
            }
            // Every start gets flags 0 and startId 1, while Android gives each start request a new
            // startId.
            services.get(cls).onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            say("no service " + intent.getComponent());
        }
    }

    private MainService mainService() {
        if (!services.containsKey(MainService.class)) {
            services.put(MainService.class, Robolectric.buildService(MainService.class).create().get());
        }
        return (MainService) services.get(MainService.class);
    }
}
