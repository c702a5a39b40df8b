/*
 * Runs the app under Robolectric as a phone would: the constructor readies one phone, launch or
 * bringUp puts up the first activity, and run moves the main looper on in real-time steps. After
 * each step run drains the activities the app started, putting its own on a stack of Shown
 * entries, letting the camera, gallery or WeChat pay screen answer others, and listing the rest in
 * askedOfSystem; then endFinished destroys finished activities and hands back results, and screen
 * draws changed windows and gives or takes SurfaceView surfaces. The backend, the clock and the
 * camera's pictures setting are static and shared by every phone in the process. pictures must be
 * called after the constructor, which clears that setting.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import backend.Backend;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, acting as a phone: the backend stand-in and its PK server on this
 * machine with the app pointed at them, external storage mounted, a microphone, media of their real length, the
 * app's bound services, the activity stack (activities come up in the order they were started, a covered one is
 * paused and stopped, a finished one destroyed and the one below resumed with its result, and CLEAR_TOP and
 * SINGLE_TOP act as on Android), a camera and a gallery (PhoneCamera, PhoneGallery), WeChat's pay screen, and the
 * app's clock running at the speed of real time. The screen is a phone's (robolectric.properties), and frames are
 * drawn as that clock passes them. What happens on screen is the app's own doing.
 */
class AppHost {
    /** The setting that names the WAV file the microphone hears; without it the microphone hears silence. */
    static final String MICROPHONE = "patiread.microphone";
    /**
     * Started once per process and reused by every phone; startBackend resets its store each time.
     */
    static Backend backend;
    /** The phone's clock (SystemClock.elapsedRealtime) when the last phone last ran; the first was on a minute before. */
    private static long clock = 60_000;
    /**
     * The activity on top of the stack; null before the first bringUp, and then started() finds
     * nothing.
     */
    Activity current;
    /** What the app asked the system for that no screen of its own answers: other apps' screens and actions. */
    final List<Intent> askedOfSystem = new ArrayList<>();
    /**
     * The person on WeChat's pay screen, given the prepay id: leaves it without paying, unless a test has them pay
     * (ERR_OK, with the trade marked paid).
     */
    java.util.function.ToIntFunction<String> weChatPayer = prepayId -> BaseResp.ErrCode.ERR_USER_CANCEL;
    /**
     * Bottom to top: the last entry is the visible activity.
     */
    private final List<Shown> stack = new ArrayList<>();
    /**
     * Weakly held, so SurfaceViews of destroyed activities drop out; holds exactly those that have
     * been given a surface.
     */
    private final java.util.Set<android.view.SurfaceView> surfaces = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * One bitmap reused for drawing windows, regrown only when a window is wider or taller than
     * it; the drawing is never saved.
     */
    private Bitmap frame;
    /**
     * Numbers saved screens in order, giving names such as 03-MainActivity.png.
     */
    private int screens;

    /** An activity on the stack, with the request it answers when it was started for a result. */
    private static class Shown {
        final ActivityController<? extends Activity> controller;
        /**
         * Set only when the activity was started for a result with an activity below it;
         * endFinished delivers the result there.
         */
        final Activity caller;
        final int requestCode;
        /** Whether another app's screen covers it, so that it is stopped. */
        boolean covered;

        Shown(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    /**
     * Starts the backend stand-in and its PK server, or puts its store back as seeded, and points the app's server
     * settings at this machine.
     */
    static void startBackend() throws IOException {
        // The first call starts the backend; later calls reuse it and only reset its store.
        if (backend == null) {
            backend = Backend.start();
        }
        backend.reset();
        // The API and H5 addresses both point at the backend, and the socket settings at its PK
        // port on the loopback address.
        System.setProperty("patiread.api.url", backend.url());
        System.setProperty("patiread.h5.url", backend.url());
        System.setProperty("patiread.socket.host", "127.0.0.1");
        System.setProperty("patiread.socket.port", String.valueOf(backend.pkPort()));
    }

    /**
     * The phone, used by a person who has granted the permissions the manifest asks for: storage mounted, a
     * microphone, media of their real length and the bound services.
     */
    AppHost() throws Exception {
        // With the choreographer paused, frame callbacks run only as the main looper's clock is
        // idled forward, which run does.
        ShadowChoreographer.setPaused(true);
        // A phone's clock never runs back: each phone's goes on from where the last one's stopped, as the SDKs remember it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(clock));
        // The native graphics runtime looks up its Java classes once, on first use; a first use on two of the app's
        // image threads at once aborts the process. A first use here, before any screen, does it on this thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        // Mounted storage lets the app write under external storage, where pictures puts its
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each phone has storage of its own: the FileProvider forgets the roots it found on the last one.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(android.support.v4.content.FileProvider.class, "sCache").clear();
        // compute makes the look-up-and-replace one step on the synchronized map.
        Map<AudioRecord, Microphone> microphones = Collections.synchronizedMap(new WeakHashMap<>());
        // A recording keeps its Microphone while it reads; one with no read for over 300 ms gets a
        // new Microphone, which starts the WAV again from the beginning.
        ShadowAudioRecord.setSourceProvider(record -> microphones.compute(record,
                (r, heard) -> heard == null || heard.stopped() ? new Microphone(r.getSampleRate()) : heard));
        // The media player's source path is read from the DataSource by reflection and measured by
        // media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> media(ReflectionHelpers.getField(source, "dataSource")));
        // PhoneGallery answers the MediaStore authority, so the app's gallery queries reach it.
        Robolectric.setupContentProvider(PhoneGallery.class, MediaStore.AUTHORITY);
        // Camera state and pictures from the last phone are cleared, so a phone sees no pictures
        // until pictures is called after this.
        PhoneCamera.opened.clear();
        System.clearProperty(PhoneCamera.PICTURES);
        // The PK replies' holder takes the context of this phone's app, as its class does when it loads in a new process.
        com.fenvatix.patiread.net.socket.SocketResponse.context = com.fenvatix.patiread.login.MyApplication.context;
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests is granted before any screen asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
        // A manifest with no services gives null here, read as none.
        for (ServiceInfo declared : info.services == null ? new ServiceInfo[0] : info.services) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), declared.name);
            // Each declared service is built and created once, and the binder its onBind returns
            // is what bindService gets for that intent.
            Service service = Robolectric.buildService(Class.forName(declared.name).asSubclass(Service.class), intent).create().get();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.onBind(intent));
        }
    }

    /** Puts these pictures on the phone, in its camera's folder: its camera sees the first, its gallery holds them all. */
    static void pictures(Bitmap... pictures) throws IOException {
        List<String> paths = new ArrayList<>();
        for (Bitmap picture : pictures) {
            // Files are named by position: the first picture is DCIM/Camera/IMG_0.png, the second
            // IMG_1.png.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_" + paths.size() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getPath());
        }
        // All paths are joined by the platform's path separator into one setting.
        System.setProperty(PhoneCamera.PICTURES, String.join(File.pathSeparator, paths));
    }

    /** Launches the app from its launcher icon. */
    Activity launch() throws Exception {
        // Screens from an earlier run are deleted; listFiles gives null when the folder does not
        // exist yet.
        File[] old = new File("target/screens").listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return bringUp(intent);
    }

    /** Lets the app run for the given time, at the speed of real time, following the activities it starts and ends. */
    Activity run(long millis) throws Exception {
        // The condition never holds and real time is unbounded, so only the app time given ends
        // the run.
        run(() -> false, Long.MAX_VALUE, millis);
        return current;
    }

    /**
     * Lets the app run at the speed of real time, following the activities it starts and ends, until the condition
     * holds (then says so; it is looked at every 50 ms of the app's time), or the real time or the app's time given
     * has passed. Each pass moves the app's clock on by the real time since the last, however long the pass took.
     */
    private boolean run(java.util.function.BooleanSupplier condition, long realMillis, long appMillis) throws Exception {
        long start = System.nanoTime();
        // done is app time moved so far; looked is the app time of the next condition check.
        // Checks fall at 0, then the first pass at or past 50, then 50 after that, and so on.
        for (long done = 0, looked = 0; ; ) {
            if (done >= looked) {
                if (condition.getAsBoolean()) {
                    return true;
                }
                looked = done + 50;
            }
            // Checked after the condition, so a condition that holds at the very end is still
            // reported as true.
            if (done >= appMillis || (System.nanoTime() - start) / 1_000_000 >= realMillis) {
                return false;
            }
            Thread.sleep(10);
            // App time follows real time since the start, capped at appMillis; a pass that took
            // 200 ms of real time moves the looper on 200 ms at once.
            long now = Math.min(appMillis, (System.nanoTime() - start) / 1_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - done));
            done = now;
            // Saved on every pass so the next phone's clock continues from here.
            clock = android.os.SystemClock.elapsedRealtime();
            for (ShadowActivity.IntentForResult next : started()) {
                // Only intents naming a component in the app's own package go on the stack;
                // implicit intents go to answer and the system.
                if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    bringUp(next.intent, next.requestCode);
                } else if (!answer(next.intent, next.requestCode)) {
                    System.out.println("Asked the system for: " + next.intent);
                    askedOfSystem.add(next.intent);
                    // Pay requests are answered here; anything else just stays recorded.
                    payByWeChat(next.intent);
                }
            }
            // Runs after the new activities are up, so one that finished at once is destroyed on
            // this same pass.
            endFinished();
            screen();
        }
    }

    /** The activities that the app started since the last look, in the order it started them, with the request codes it gave. */
    private List<ShadowActivity.IntentForResult> started() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        if (current == null) {
            return started;
        }
        List<ShadowActivity.IntentForResult> asked = new ArrayList<>();
        // The current activity's requests for results are drained first, to find the request code
        // of each started intent.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(current).getNextStartedActivityForResult()) != null; ) {
            asked.add(next);
        }
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // -1 when the intent was not started for a result; the last identical match in the
            // list wins.
            int code = -1;
            for (ShadowActivity.IntentForResult request : asked) {
                code = request.intent == next ? request.requestCode : code;
            }
            // Each intent goes to the front, reversing the order the application's list was
            // drained in.
            started.add(0, new ShadowActivity.IntentForResult(next, code));
        }
        return started;
    }

    /**
     * The phone's camera and gallery answer the app as their apps do, covering the asking screen meanwhile: the camera
     * takes the picture it sees and writes it where it is asked to (or hands back a small copy), the gallery hands
     * back its first picture, or all of them where several may be chosen, or nothing when it has none. Says whether
     * the intent was theirs.
     */
    private boolean answer(Intent intent, int requestCode) throws Exception {
        // A chooser is unwrapped so its inner intent decides whether the camera or the gallery
        // answers.
        Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction());
        // String.valueOf turns a missing type or data into "null", which matches neither test
        // instead of throwing.
        boolean gallery = (Intent.ACTION_PICK.equals(asked.getAction()) || Intent.ACTION_GET_CONTENT.equals(asked.getAction()))
                && (String.valueOf(asked.getType()).startsWith("image/") || String.valueOf(asked.getData()).startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // With no activity on the stack there is no screen to cover, so the intent goes to the
        // system list.
        if (!camera && !gallery || stack.isEmpty()) {
            return false;
        }
        Shown caller = stack.get(stack.size() - 1);
        // The asking screen is stopped while the other app covers it, then restarted and resumed
        // at the end.
        caller.controller.pause().stop();
        Intent result = null;
        List<android.net.Uri> pictures = PhoneGallery.pictures();
        if (camera) {
            Bitmap photo = PhoneCamera.view(640, 480);
            // Without an output URI the camera hands back a 160 × 120 copy; with one it writes a
            // JPEG there and the result intent stays null.
            android.net.Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                result = new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 160, 120, true));
            } else {
                try (java.io.OutputStream out = current.getContentResolver().openOutputStream(output)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            }
        } else if (!pictures.isEmpty()) {
            result = new Intent().setData(pictures.get(0));
            // Where several may be chosen, the ClipData holds every picture, the first one
            // included, in gallery order.
            if (asked.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                android.content.ClipData chosen = android.content.ClipData.newRawUri("", pictures.get(0));
                pictures.stream().skip(1).forEach(uri -> chosen.addItem(new android.content.ClipData.Item(uri)));
                result.setClipData(chosen);
            }
        }
        // A start without a request code (below 0) gets no result; otherwise the camera always
        // reports OK, and the gallery reports OK only when it had a picture.
        if (requestCode >= 0) {
            shadowOf(caller.controller.get()).callOnActivityResult(requestCode,
                    camera || result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        }
        caller.controller.restart().resume();
        return true;
    }

    /**
     * WeChat's pay screen, when the app asks it for a payment: it covers the asking screen and, when the person leaves
     * it, hands the app's pay entry its answer for that prepay id through WeChat's SDK, as WeChat does: what
     * weChatPayer did.
     */
    private void payByWeChat(Intent intent) {
        // Only intents to WeChat's package with the pay command type are answered, and only over
        // an activity on the stack.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals("com.tencent.mm")
                || intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX || stack.isEmpty()) {
            return;
        }
        Shown caller = stack.get(stack.size() - 1);
        caller.controller.pause().stop();
        // The caller stays stopped and marked covered; endFinished or bringUp restarts it later.
        caller.covered = true;
        PayReq request = new PayReq();
        request.fromBundle(intent.getExtras());
        PayResp response = new PayResp();
        // The error code is what weChatPayer returns for this prepay id, cancel by default; the
        // prepay id, extData and transaction are echoed back.
        response.errCode = weChatPayer.applyAsInt(request.prepayId);
        response.prepayId = request.prepayId;
        response.extData = request.extData;
        response.transaction = request.transaction;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = intent.getStringExtra("_mmessage_appPackage");
        // The answer is addressed to the asking package's wxapi.WXPayEntryActivity.
        answer.targetClassName = answer.targetPkgName + ".wxapi.WXPayEntryActivity";
        answer.bundle = new android.os.Bundle();
        response.toBundle(answer.bundle);
        answer.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        // The sender reports WeChat's package name, so the SDK receives the answer as coming from
        // WeChat.
        MMessageActV2.send(new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, answer);
    }

    /**
     * Lets the app run until the condition holds, for at most the time a phone would take, given here, three times
     * over (a slow or busy machine runs the app slower than a phone); says whether it came to hold.
     */
    boolean runUntil(java.util.function.BooleanSupplier condition, long millis) throws Exception {
        // App time is unbounded and real time is three times the given time: 2000 ms allows up to
        // 6000 ms of real time.
        return run(condition, 3 * millis, Long.MAX_VALUE);
    }

    /** Starts an activity as the app would, on top of the current one. */
    Activity bringUp(Intent intent) throws Exception {
        // -1 means no result is asked for.
        return bringUp(intent, -1);
    }

    /**
     * Starts an activity for the request code given (or none, below 0), as Android does: with CLEAR_TOP (or a singleTask
     * launch mode) those above a running one of its kind finish, and with SINGLE_TOP (or a singleTop or singleTask
     * launch mode) that one, or one on top, takes the intent through onNewIntent instead of a new one being made.
     */
    private Activity bringUp(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // singleTask and singleInstance imply both clearing the activities above and reusing the
        // existing instance.
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        boolean singleTask = mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean singleTop = singleTask || mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        boolean clearTop = singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        int at = stack.size() - 1;
        // The nearest instance of exactly this class, searching from the top; -1 when there is
        // none.
        while (at >= 0 && stack.get(at).controller.get().getClass() != type) {
            at--;
        }
        // CLEAR_TOP acts on any instance found; SINGLE_TOP alone acts only on one already on top.
        if (at >= 0 && (clearTop || singleTop && at == stack.size() - 1)) {
            // Without reuse the found instance is finished too, so CLEAR_TOP alone makes a fresh
            // one as Android does; with reuse only those above it are finished.
            for (Shown above : new ArrayList<>(stack.subList(singleTop ? at + 1 : at, stack.size()))) {
                above.controller.get().finish();
            }
            if (singleTop) {
                ActivityController<? extends Activity> reused = stack.get(at).controller;
                // Computed before the finished activities are removed, so top means nothing stood
                // above it.
                boolean top = at == stack.size() - 1;
                // A covered top activity was stopped and needs restarting; an uncovered one is
                // paused before onNewIntent and resumed after, as Android does.
                if (top && stack.get(at).covered) {
                    reused.restart();
                } else if (top) {
                    reused.pause();
                }
                stack.get(at).covered = false;
                // An instance lower down receives the intent while stopped; endFinished then
                // resumes it as the new top.
                reused.newIntent(handedOn(intent));
                if (top) {
                    reused.resume();
                }
                endFinished();
                shadowOf(Looper.getMainLooper()).idle();
                return current;
            }
            // The finished instance and those above it are destroyed before the new one is built
            // on what is left.
            endFinished();
        }
        Shown below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean forResult = below != null && requestCode >= 0;
        // A covered activity is already stopped, so it is neither paused nor stopped again.
        if (below != null && !below.covered) {
            below.controller.pause();
        }
        // The activity below is paused before the new one is created, started and resumed, and
        // stopped only afterwards, matching Android's order.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, handedOn(intent)).setup();
        if (below != null && !below.covered) {
            below.controller.stop();
        }
        // The caller is recorded only when a result was asked for and an activity was below to
        // receive it.
        stack.add(new Shown(controller, forResult ? below.controller.get() : null, forResult ? requestCode : -1));
        current = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Showing: " + type.getSimpleName());
        save(type.getSimpleName());
        return current;
    }

    /** Destroys the activities that finished; the one left on top resumes, with the result it asked for. */
    private void endFinished() {
        boolean topEnded = false;
        // Walks from the top down, so a finished top is found first and the activities below it
        // become top in turn.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Shown shown = stack.get(i);
            Activity activity = shown.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean top = i == stack.size() - 1;
            // Only the visible top needs pausing and stopping; once it has ended, the next entry
            // reads as top but was already stopped, which topEnded records.
            if (top && !topEnded && !shown.covered) {
                shown.controller.pause().stop();
            }
            shown.controller.destroy();
            stack.remove(i);
            topEnded |= top;
            // Results go to the caller as a parcel copy, unless the caller is finishing too; they
            // arrive before the new top is resumed.
            if (shown.caller != null && !shown.caller.isFinishing()) {
                shadowOf(shown.caller).callOnActivityResult(shown.requestCode,
                        shadowOf(activity).getResultCode(), handedOn(shadowOf(activity).getResultIntent()));
            }
        }
        if (topEnded && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
            // The new top is restarted even when it was covered, and it is no longer covered.
            top.restart().resume();
            stack.get(stack.size() - 1).covered = false;
            current = top.get();
            System.out.println("Back to: " + current.getClass().getSimpleName());
        }
    }

    /**
     * The screen as the clock passes: the current activity's windows are drawn where they changed (views that move
     * on their own move so), a SurfaceView gets its surface while it shows and loses it when it no longer does, and
     * the cameras get their frames.
     */
    private void screen() {
        List<View> shown = new ArrayList<>();
        // The current activity's windows: its own, its dialogs' (both under its token) and its popups' (under its window's).
        List<Object> tokens = current == null ? Collections.emptyList()
                : java.util.Arrays.asList(current.getWindow().getAttributes().token, current.getWindow().getDecorView().getWindowToken());
        // Every root view in the process, read by reflection from WindowManagerGlobal.
        for (View root : ReflectionHelpers.<List<View>>getField(android.view.WindowManagerGlobal.getInstance(), "mViews")) {
            Object token = ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).token;
            // Windows of other activities, hidden windows and windows not yet laid out are
            // skipped.
            if (token != null && tokens.contains(token) && root.isShown() && root.getWidth() > 0 && root.getHeight() > 0) {
                shown.add(root);
                // Only windows marked dirty are drawn, so unchanged screens cost nothing.
                if (root.isDirty()) {
                    // A 1080 × 1920 frame is reused for a 900 × 600 dialog; a window wider or
                    // taller than it replaces it.
                    if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                        frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    }
                    root.draw(new Canvas(frame));
                }
            }
        }
        for (android.view.SurfaceView view : new ArrayList<>(surfaces)) {
            // A SurfaceView loses its surface when it is hidden or its window is no longer among
            // those shown.
            if (!view.isShown() || !shown.contains(view.getRootView())) {
                surfaces.remove(view);
                ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
                // Callbacks are copied first, since one may remove itself while being called.
                new ArrayList<>(holder.getCallbacks()).forEach(callback -> callback.surfaceDestroyed(holder));
            }
        }
        // Runs after the removals, so a view that shows again gets a fresh surfaceCreated.
        shown.forEach(this::surfaces);
        PhoneCamera.frames();
    }

    /** Gives the SurfaceViews under the view that show and have no surface yet their surface. */
    private void surfaces(View view) {
        // add returns false for a view that already has its surface, so surfaceCreated is called
        // once per showing.
        if (view instanceof android.view.SurfaceView && view.isShown() && surfaces.add((android.view.SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
            new ArrayList<>(holder.getCallbacks()).forEach(callback -> callback.surfaceCreated(holder));
            // The surface size is the view's current size.
            holder.emitSurfaceChanged(android.graphics.PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
        }
        // All children are visited; hidden ones fail isShown and are skipped.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            surfaces(((android.view.ViewGroup) view).getChildAt(i));
        }
    }

    /** An intent as the system hands it from one activity to another: a copy, written to a parcel and read back. */
    static Intent handedOn(Intent intent) {
        // null passes through, so a finished activity with no result intent hands back null.
        if (intent == null) {
            return null;
        }
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // The class loader lets extras holding the app's own Parcelable classes be read back.
            copy.setExtrasClassLoader(AppHost.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Saves a PNG of the current screen to target/screens/. */
    void save(String name) throws IOException {
        View root = current.getWindow().getDecorView();
        // A screen not yet laid out has no size and is not saved.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter belongs to this phone, so a new AppHost starts numbering at 01 again.
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++screens, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A person on the guide: pages to its last page and taps it. */
    void passGuide() throws Exception {
        android.support.v4.view.ViewPager pager = current.findViewById(R.id.viewpager);
        // Jumps to the last page without animation, then lets 500 ms pass before tapping it.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        run(500);
        tap(current.findViewById(R.id.guide_imageview_5));
    }

    /** A person signs in with phone and password through the app's login dialogs, over the current screen. */
    void signIn(String phone, String password) throws Exception {
        // The login dialog is created here over the current activity, not opened by the app.
        android.app.Dialog login = new com.fenvatix.patiread.view.dialog.LoginDialog(current, R.style.MyDialogStyle);
        login.show();
        ((android.widget.EditText) login.findViewById(R.id.phone_number_edittext)).setText(phone);
        login.findViewById(R.id.next_button).performClick();
        run(1000);
        // Whatever dialog is latest after the 1000 ms wait is read as the password dialog.
        android.app.Dialog byPassword = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) byPassword.findViewById(R.id.password_edittext)).setText(password);
        byPassword.findViewById(R.id.next_button).performClick();
        run(1000);
    }

    /** A person's tap: the click goes to the view, or to the nearest parent that listens for clicks. */
    void tap(View view) {
        // With no listener anywhere above, the click goes to the topmost View ancestor reached.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * A person's finger on the view, through its window: down at the first point, moved through the others and lifted
     * at the last, 20 ms apart; each point as fractions of the view's width and height.
     */
    void touch(View view, float... points) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Every event of one gesture shares this down time.
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 2) {
            if (i > 0) {
                run(20);
            }
            // Two points give only DOWN then UP: touch(v, 0.5f, 0.8f, 0.5f, 0.2f) presses at 80%
            // of the height and lifts at 20%, an upward swipe with no MOVE in between.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action,
                    at[0] + points[i] * view.getWidth(), at[1] + points[i + 1] * view.getHeight(), 0);
            // Dispatched through the root view, so the coordinates are in window space, offset by
            // the view's position.
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A sound as the media player finds it: a local file or a stream, of its real length; one that can't be read fails. */
    static ShadowMediaPlayer.MediaInfo media(String source) {
        try {
            byte[] bytes;
            if (source.startsWith("http")) {
                try (InputStream in = new URL(source).openStream()) {
                    bytes = in.readAllBytes();
                }
            } else {
                bytes = Files.readAllBytes(new File(source.replaceFirst("^file://", "")).toPath());
            }
            return new ShadowMediaPlayer.MediaInfo(millis(bytes), 0);
        } catch (IOException | RuntimeException e) {
            // An unreadable or unmeasurable sound has zero length and reports an I/O error as soon
            // as it plays.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(0, 0);
            info.scheduleErrorAtOffset(0, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, android.media.MediaPlayer.MEDIA_ERROR_IO);
            return info;
        }
    }

    /** The length of a WAV or MP3 sound in milliseconds. */
    static int millis(byte[] sound) {
        ByteBuffer b = ByteBuffer.wrap(sound).order(ByteOrder.LITTLE_ENDIAN);
        // WAV: chunks start at byte 12, after the RIFF header, size and form type; each step skips
        // the 8-byte header plus the chunk's size.
        if (new String(sound, 0, 4).equals("RIFF")) {
            int byteRate = 0;
            for (int at = 12; at + 8 <= sound.length; at += 8 + b.getInt(at + 4)) {
                String chunk = new String(sound, at, 4);
                if (chunk.equals("fmt ")) {
                    // The byte rate sits 8 bytes into the fmt chunk's body.
                    byteRate = b.getInt(at + 16);
                } else if (chunk.equals("data")) {
                    // The data size is read unsigned and capped at the bytes actually present:
                    // 88,200 bytes at a byte rate of 88,200 is 1000 ms.
                    return (int) (Math.min(b.getInt(at + 4) & 0xffffffffL, sound.length - at - 8) * 1000L / byteRate);
                }
            }
            throw new IllegalArgumentException("no data in the WAV");
        }
        int at = 0;
        if (new String(sound, 0, 3).equals("ID3")) {
            // An ID3v2 tag is skipped: its 10-byte header plus a size stored seven bits per byte.
            at = 10 + ((sound[6] & 0x7f) << 21 | (sound[7] & 0x7f) << 14 | (sound[8] & 0x7f) << 7 | sound[9] & 0x7f);
        }
        // Bitrates in kbps by index: v1 for MPEG-1, v2 for MPEG-2 and 2.5; rates are the MPEG-1
        // sample rates by index.
        int[] v1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] v2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        int[] rates = {44100, 48000, 32000};
        double seconds = 0;
        // Frames are counted while each starts with the frame sync bits; the first byte that does
        // not ends the count.
        while (at + 4 <= sound.length && (sound[at] & 0xff) == 0xff && (sound[at + 1] & 0xe0) == 0xe0) {
            int version = sound[at + 1] >> 3 & 3, bitrate = sound[at + 2] >> 4 & 15, rate = sound[at + 2] >> 2 & 3;
            // Free or bad bitrate, reserved sample rate or reserved version ends the count.
            if (bitrate == 0 || bitrate == 15 || rate == 3 || version == 1) {
                break;
            }
            boolean mpeg1 = version == 3;
            // Version 2 (MPEG-2) halves the sample rate and version 0 (MPEG-2.5) quarters it.
            int hz = rates[rate] >> (mpeg1 ? 0 : version == 2 ? 1 : 2);
            int samples = mpeg1 ? 1152 : 576;
            // Frame length is samples / 8 × bitrate / rate plus the padding bit: an MPEG-1 frame
            // at 128 kbps and 44,100 Hz is 417 or 418 bytes and adds about 26.1 ms.
            at += samples / 8 * (mpeg1 ? v1 : v2)[bitrate] * 1000 / hz + (sound[at + 2] >> 1 & 1);
            seconds += (double) samples / hz;
        }
        // No frame found means neither format.
        if (seconds == 0) {
            throw new IllegalArgumentException("not a WAV or MP3 sound");
        }
        return (int) (seconds * 1000);
    }

    /**
     * The phone's microphone during one recording: it hears the WAV that the setting names, from its start, as
     * fast as it is spoken, then silence. A recording that stopped and starts again hears it anew.
     */
    static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The whole WAV, resampled to the recording's rate when the Microphone is made.
         */
        private final short[] heard;
        private final int rate;
        /**
         * Sample times are measured from when this Microphone was made.
         */
        private final long started = System.nanoTime();
        /**
         * Samples handed out so far, silence included; it sets both position and timing.
         */
        private long delivered;
        /**
         * volatile because it is written by the reading thread and read in stopped, where
         * microphones.compute decides.
         */
        private volatile long lastRead = System.nanoTime();

        Microphone(int rate) {
            this.rate = rate;
            // No setting means no samples, so every read is silence.
            String wav = System.getProperty(MICROPHONE, "");
            short[] samples = new short[0];
            if (!wav.isEmpty()) {
                try {
                    samples = samples(Files.readAllBytes(new File(wav).toPath()), rate);
                } catch (IOException e) {
                    throw new IllegalStateException("the microphone's WAV can't be read: " + wav, e);
                }
            }
            heard = samples;
        }

        /** The first channel of a 16-bit PCM WAV, at the given rate. */
        static short[] samples(byte[] wav, int rate) {
            ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            // Without a fmt chunk the WAV is read as mono at the recording's rate.
            int channels = 1, hz = rate;
            for (int at = 12; at + 8 <= wav.length; at += 8 + b.getInt(at + 4)) {
                String chunk = new String(wav, at, 4);
                if (chunk.equals("fmt ")) {
                    channels = b.getShort(at + 10);
                    hz = b.getInt(at + 12);
                } else if (chunk.equals("data")) {
                    // Frames are the data bytes over 2 bytes per sample per channel, capped at the
                    // bytes present.
                    int frames = Math.min(b.getInt(at + 4), wav.length - at - 8) / 2 / channels;
                    // A 44,100 Hz stereo WAV with 176,400 data bytes has 44,100 frames and becomes
                    // 16,000 samples at 16,000 Hz, sample i taken from frame i × 44,100 / 16,000.
                    short[] out = new short[(int) ((long) frames * rate / hz)];
                    for (int i = 0; i < out.length; i++) {
                        out[i] = b.getShort(at + 8 + (int) ((long) i * hz / rate) * 2 * channels);
                    }
                    return out;
                }
            }
            throw new IllegalArgumentException("no data in the WAV");
        }

        /** A recording that has not read for a while has stopped. */
        boolean stopped() {
            // 300 ms without a read counts as stopped.
            return System.nanoTime() - lastRead > 300_000_000L;
        }

        /** Waits until the samples asked for have been spoken, and gives them. */
        private short next(int count, int i) {
            if (i == 0) {
                // Only the first sample of each read waits, until the whole batch is due: at
                // 16,000 Hz, a first read of 1600 samples returns about 100 ms after the
                // Microphone was made.
                long due = started + (delivered + count) * 1_000_000_000L / rate;
                try {
                    Thread.sleep(Math.max(0, (due - System.nanoTime()) / 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                lastRead = System.nanoTime();
            }
            long at = delivered++;
            // Past the WAV's end the microphone gives silence.
            return at < heard.length ? heard[(int) at] : 0;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            // Samples are written little-endian, low byte first; an odd final byte is left
            // unfilled and not counted.
            int count = size / 2;
            for (int i = 0; i < count; i++) {
                short s = next(count, i);
                data[offset + 2 * i] = (byte) s;
                data[offset + 2 * i + 1] = (byte) (s >> 8);
            }
            return count * 2;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                data[offset + i] = next(size, i);
            }
            return size;
        }
    }
}
