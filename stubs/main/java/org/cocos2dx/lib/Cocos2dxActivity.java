/*
 * Stand-in for the cocos2d-x engine's activity. The real engine runs the game's Lua scripts on its
 * GL thread; this one runs a plain script file instead, named by the system property
 * "cocos.script": one call a line, a static method of AndroidSdkProvider and its arguments
 * (blank-separated, "double quotes" around an argument with blanks, "#" starts a comment). It
 * prints each answer, and the game's callbacks come back through JniNative.CallFunc.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cocos2dxActivity extends Activity {
    private static final Pattern ARG = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private Cocos2dxGLSurfaceView glSurfaceView;
    private Thread glThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        glSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(glSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final String script = System.getProperty("cocos.script", "");
        if (glThread == null && !script.isEmpty()) {
            glThread = new Thread("GLThread 1") {
                @Override
                public void run() {
                    runScript(script);
                }
            };
            glThread.start();
        }
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    /** The thread that runs the scripts, or null before it starts. */
    public Thread getGLThread() {
        return glThread;
    }

    private void runScript(String file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("script: can't read " + file + ": " + e);
            return;
        }
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            List<String> words = new ArrayList<>();
            Matcher m = ARG.matcher(line);
            while (m.find()) words.add(m.group(1) != null ? m.group(1) : m.group(2));
            System.out.println("script: " + line + " -> " + call(words.get(0), words.subList(1, words.size())));
        }
    }

    private Object call(String name, List<String> args) {
        try {
            Class<?> provider = Class.forName("com.dorrira.app.fzjh.sdk.AndroidSdkProvider");
            for (Method method : provider.getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                if (!method.getName().equals(name) || types.length != args.size()) continue;
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) values[i] = convert(types[i], args.get(i));
                Object answer = method.invoke(null, values);
                return method.getReturnType() == void.class ? "done" : answer;
            }
            return "no such call";
        } catch (InvocationTargetException e) {
            return "error: " + e.getCause();
        } catch (Exception e) {
            return "error: " + e;
        }
    }

    private Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == double.class) return Double.parseDouble(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (Context.class.isAssignableFrom(type)) return this;
        return value;
    }
}
