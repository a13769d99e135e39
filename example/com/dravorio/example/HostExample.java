package com.dravorio.example;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.util.Base64;

import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.unity.UnityGameActivity;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.standin.StandInServers;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Unity host: boots the SDK under Robolectric as Android would (PZApplication from the manifest,
 * the launcher activity), starts the stand-in servers, then runs a script of lines
 * "methodName arg1 arg2 ..." (JSON arguments whole, byte[] arguments in base64) against UnityBridge,
 * printing each return value; the UnityPlayer stand-in prints every UnitySendMessage.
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
            Robolectric.buildActivity(UnityGameActivity.class).setup();
            UnityBridge bridge = new UnityBridge();
            for (String line : System.getProperty("host.script").split("\n")) {
                List<String> words = split(line.trim());
                if (words.isEmpty() || words.get(0).startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                try {
                    Object answer = call(bridge, words.get(0), words.subList(1, words.size()));
                    if (answer != NO_ANSWER) {
                        System.out.println("= " + answer);
                    }
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                settle();
            }
        }

        private static final Object NO_ANSWER = new Object();

        private static Object call(UnityBridge bridge, String name, List<String> args) throws Exception {
            for (Method method : UnityBridge.class.getMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                    continue;
                }
                Object[] values = new Object[args.size()];
                try {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(method.getParameterTypes()[i], args.get(i));
                    }
                } catch (IllegalArgumentException wrongOverload) {
                    continue;
                }
                Object answer = method.invoke(bridge, values);
                return method.getReturnType() == void.class ? NO_ANSWER : answer;
            }
            throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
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

        /** Runs the main looper until no message has reached Unity for half a second (five at most). */
        private static void settle() throws InterruptedException {
            long end = System.currentTimeMillis() + 5000;
            long quietSince = System.currentTimeMillis();
            int seen = UnityPlayer.messages.size();
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
                if (UnityPlayer.messages.size() != seen) {
                    seen = UnityPlayer.messages.size();
                    quietSince = System.currentTimeMillis();
                }
            }
        }
    }
}
