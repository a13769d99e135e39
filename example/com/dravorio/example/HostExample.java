package com.dravorio.example;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import com.dravorio.plugin.tools.shareBySys.ShareActivity;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.unity.UnityGameActivity;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.standin.StandInServers;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Unity host: boots the SDK under Robolectric as Android would (PZApplication from the manifest,
 * the launcher activity), starts the stand-in servers, then runs a script of lines
 * "methodName arg1 arg2 ..." (JSON arguments whole, byte[] arguments in base64) against UnityBridge,
 * printing each return value; the UnityPlayer stand-in prints every UnitySendMessage. A line may instead name
 * a plug-in's full class and method ("com.lorleria.utils.AndroidPluginUtils.getNotchSize"), or be
 * "share shareContent json" or "share shareFileUri uri", which starts ShareActivity with that extra.
 * Usage: HostExample [script-file]; without a file the script is read from standard input.
 */
public class HostExample {
    public static void main(String[] args) throws Exception {
        byte[] script = args.length > 0 ? Files.readAllBytes(Paths.get(args[0])) : System.in.readAllBytes();
        System.setProperty("host.script", new String(script, StandardCharsets.UTF_8));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Host.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void play() throws Exception {
            StandInServers.start(PZChannelConfig.getInstance().getServerUrl());
            // The device is online: its active network is validated, as the SDK checks before each request.
            ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
            Activity activity = Robolectric.buildActivity(UnityGameActivity.class).setup().get();
            UnityBridge bridge = new UnityBridge();
            for (String line : System.getProperty("host.script").split("\n")) {
                List<String> words = split(line.trim());
                if (words.isEmpty() || words.get(0).startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                try {
                    String name = words.get(0);
                    Object answer = name.equals("share") ? share(activity, words.get(1), words.get(2))
                            : call(target(bridge, activity, name), activity, name.substring(name.lastIndexOf('.') + 1),
                                    words.subList(1, words.size()));
                    if (answer != NO_ANSWER) {
                        String shown = Arrays.deepToString(new Object[]{answer}); // an array whole
                        System.out.println("= " + shown.substring(1, shown.length() - 1));
                    }
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                settle();
            }
        }

        private static final Object NO_ANSWER = new Object();

        /** UnityBridge, or the named class made as Unity makes it: on the game's activity, else by getInstance(). */
        private static Object target(UnityBridge bridge, Activity activity, String name) throws Exception {
            if (!name.contains(".")) {
                return bridge;
            }
            Class<?> type = Class.forName(name.substring(0, name.lastIndexOf('.')));
            try {
                return type.getConstructor(Activity.class).newInstance(activity);
            } catch (NoSuchMethodException noActivityConstructor) {
                return type.getMethod("getInstance").invoke(null);
            }
        }

        /**
         * Calls the target's method of that name whose parameters take the words, an Activity parameter taking the
         * game's activity. Unity picks the overload by the argument's type, so overloads with fewer String parameters
         * are tried first: a bare number or true/false goes to int, long or boolean, a quoted word to String.
         */
        private static Object call(Object target, Activity activity, String name, List<String> args) throws Exception {
            Method[] methods = target.getClass().getMethods();
            Arrays.sort(methods, Comparator.comparingInt(
                    method -> Collections.frequency(Arrays.asList(method.getParameterTypes()), String.class)));
            for (Method method : methods) {
                List<Class<?>> types = Arrays.asList(method.getParameterTypes());
                int activities = Collections.frequency(types, Activity.class);
                if (!method.getName().equals(name) || types.size() - activities != args.size()) {
                    continue;
                }
                Object[] values = new Object[types.size()];
                Iterator<String> words = args.iterator();
                try {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = types.get(i) == Activity.class ? activity : convert(types.get(i), words.next());
                    }
                } catch (IllegalArgumentException wrongOverload) {
                    continue;
                }
                Object answer = method.invoke(target, values);
                return method.getReturnType() == void.class ? NO_ANSWER : answer;
            }
            throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
        }

        /** Starts ShareActivity from the game's activity with the extra, and answers the share it started. */
        private static String share(Activity activity, String extra, String value) {
            Intent intent = new Intent(activity, ShareActivity.class).putExtra(extra, value);
            ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
            Intent chooser = shadowOf(share).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            return "chooser \"" + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" type=" + send.getType()
                    + " text=" + send.getStringExtra(Intent.EXTRA_TEXT)
                    + " stream=" + send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        }

        private static Object convert(Class<?> type, String word) {
            if (type == int.class) {
                return Integer.parseInt(word);
            } else if (type == long.class) {
                return Long.parseLong(word);
            } else if (type == boolean.class) {
                if (!word.equals("true") && !word.equals("false")) {
                    throw new IllegalArgumentException(word);
                }
                return Boolean.parseBoolean(word);
            } else if (type == byte[].class) {
                return Base64.decode(word, Base64.DEFAULT);
            }
            return word.length() > 1 && word.startsWith("\"") ? word.substring(1, word.length() - 1) : word;
        }

        /** Splits on spaces, keeping a JSON object or array, or a quoted string, whole. */
        private static List<String> split(String line) {
            List<String> words = new ArrayList<>();
            int i = 0;
            while (i < line.length()) {
                if (line.charAt(i) == ' ') {
                    i++;
                    continue;
                }
                int start = i;
                int depth = 0;
                boolean quoted = false;
                for (; i < line.length(); i++) {
                    char c = line.charAt(i);
                    if (quoted) {
                        if (c == '\\') {
                            i++;
                        } else if (c == '"') {
                            quoted = false;
                        }
                    } else if (c == '"') {
                        quoted = true;
                    } else if (c == '{' || c == '[') {
                        depth++;
                    } else if (c == '}' || c == ']') {
                        depth--;
                    } else if (c == ' ' && depth == 0) {
                        break;
                    }
                }
                words.add(line.substring(start, i));
            }
            return words;
        }

        /**
         * Runs the main looper until the work the line started has ended, five seconds at most: until nothing is busy
         * twice in a row, as a task handed to a waiting pool thread shows on no stack until that thread wakes.
         */
        private static void settle() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            int idle = 0;
            while (idle < 2 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                idle = busy() ? 0 : idle + 1;
            }
        }

        /**
         * Whether a looper (the main one, or a worker's such as the MBI's) has a message due or is handling one, or
         * another thread runs the SDK's code (a pool's task, a request and its answer); idle pool threads wait in
         * their pool, the stand-in servers' and Robolectric's threads run none of it.
         */
        private static boolean busy() {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (!shadowOf(looper).isIdle()) {
                    return true;
                }
            }
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                boolean sdkCode = Arrays.toString(thread.getValue()).contains("com.dravorio.sdk.");
                if (sdkCode && thread.getKey() != Thread.currentThread()) {
                    return true;
                }
            }
            return false;
        }
    }
}
