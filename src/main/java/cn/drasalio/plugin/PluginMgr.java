/*
 * Finds and runs plugin initializers inside the app's own dex. loadPlugins lists every class name
 * in the package's resource path, keeps those containing mPluginDirs, and passes each to
 * loadPlugin. loadPlugin accepts only names containing "Init", loads the class and reflectively
 * calls its static init(Context, String), passing the class name as the second argument. Static
 * sets remember outcomes across calls, and init must run first because loadPlugins reads mContext
 * and mPluginDirs.
 */
package cn.drasalio.plugin;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

/**
 * PluginMgr 插件管理器
 *   负责初始化插件
 *
 */
public class PluginMgr {
    private static final String TAG = "PluginMgr";
    private static Context mContext;

    /** 插件所在的路径 */
    private static String mPluginDirs;
    /**
     * Holds every class that passed the Init check, whether its init returned or threw. It is
     * checked before failedModules, so each name is attempted at most once.
     */
    private static Set<String> loadedModules = new HashSet<>();
    private static Set<String> failedModules = new HashSet<>();
    private static Set<String> ignoredDirs  = new HashSet<>();

    public static void init(Context ctx, String pluginDirs){
        mPluginDirs = pluginDirs;
        mContext = ctx;
    }

    /**
     * 装入名称包含Init的类并调用其init方法
     * @param fileName
     * @return true : 已装入或已尝试装入  false : 不包含Init或之前装入失败
     */
    private static boolean loadPlugin(String fileName){
        // A substring test, so both "a.b.Init" and "a.b.InitHelper" qualify.
        if(!isInitFile(fileName)){
            ignoredDirs.add(fileName);
            return false;
        }

        if(loadedModules.contains(fileName)) // 已经装入
            return true;

        if(failedModules.contains(fileName)){
            return false;
        }

        try {
            // The context class loader is the app's own (a PathClassLoader on a device).
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // initialize=true runs the class's static initializers before init is looked up.
            Class<?> objInitClass = Class.forName(fileName, true, loader);
            Method m = objInitClass.getMethod("init", Context.class, String.class);
                    m.invoke(null, mContext, fileName);
        } catch (Exception ex){
            failedModules.add(fileName);
        }
        // Reached after success and after a caught failure alike.
        loadedModules.add(fileName);
        return true;
    }

    private static boolean isInitFile(String fileName) {
        return fileName.contains("Init");
    }


    /**
     * 插装入插件
     */
    public static void loadPlugins() throws IOException {
        DexFile dx = new DexFile(mContext.getPackageResourcePath());
        for (Enumeration<String> allClassNames = dx.entries(); allClassNames.hasMoreElements();) {
            String name = allClassNames.nextElement();
            // A plain substring match on the full class name, not a package-prefix check.
            if (name.contains(mPluginDirs)) {
                try {
                    loadPlugin(name);
                } catch (Exception ex) {
                    Log.e(TAG, "Load " + name + " failed, caused by exception:");
                    ex.printStackTrace();
                }
            }
        }
    }
}
