/*
 * Registers this app's native pieces with React Native. It supplies one custom view manager and a
 * fixed list of seventeen native modules, each built with the same ReactApplicationContext, and it
 * declares no JavaScript modules. React Native calls these factory methods when it builds its
 * instance, so this is the place where this package's modules and views are made available to
 * JavaScript.
 */
package com.fenrimex.sxbxxe.react;

import com.fenrimex.sxbxxe.react.modules.HuotiCamera.HybridHuoti;
import com.fenrimex.sxbxxe.react.modules.alert.HybridModalAlert;
import com.fenrimex.sxbxxe.react.modules.bjca.HybridMBjca;
import com.fenrimex.sxbxxe.react.modules.camera.HybridCamera;
import com.fenrimex.sxbxxe.react.modules.device.HybridDevice;
import com.fenrimex.sxbxxe.react.modules.file.HybridFile;
import com.fenrimex.sxbxxe.react.modules.hcicloud.HybridAsrTts;
import com.fenrimex.sxbxxe.react.modules.headPortrait.HybridHeadPortrait;
import com.fenrimex.sxbxxe.react.modules.hiAR3DGame.HybridAR;
import com.fenrimex.sxbxxe.react.modules.intelligence.HybridIntelligence;
import com.fenrimex.sxbxxe.react.modules.log.HybridLog;
import com.fenrimex.sxbxxe.react.modules.ocr.HybridOcr;
import com.fenrimex.sxbxxe.react.modules.push.HybridPush;
import com.fenrimex.sxbxxe.react.modules.qrcode.HybridQRCode;
import com.fenrimex.sxbxxe.react.modules.share.HybridShare;
import com.fenrimex.sxbxxe.react.modules.sqlite.HybridSqlite;
import com.fenrimex.sxbxxe.react.views.CoreWebviewManager;
import com.fenrimex.sxbxxe.wxapi.RNSensorsAnalyticsModule;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds no state, and each call builds new module and view-manager objects, so no object is reused
 * between calls.
 */
public class AppReactPackage implements ReactPackage {

    /**
     * @return list of JavaScript modules that subclass {@link JavaScriptModule}
     */
    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // The empty list is immutable, so callers cannot add entries to it.
        return Collections.emptyList();
    }

    /**
     * @param reactContext react application context that can be used to create
     *                     modules
     * @return list of view managers that should be registered with
     * {@link UIManagerModule}
     */
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        //注册插件
        List<ViewManager> viewManagers = new ArrayList<>();
        // To add another native view, add its manager here; this ArrayList is created fresh on
        // each call, so it can be extended.
        viewManagers.add(new CoreWebviewManager());

        return viewManagers;
    }

    /**
     * @param reactContext react application context that can be used to create
     *                     modules
     * @return list of native modules to register with the newly created catalyst instance
     */
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList returns a fixed-size list, so new modules must be added to these arguments
        // rather than appended afterwards. React Native rejects two modules that export the same
        // name unless one of them allows overriding, so exported names across this list must stay
        // distinct.
        return Arrays.<NativeModule>asList(
                new HybridDevice(reactContext),
                new HybridShare(reactContext),
                new HybridCamera(reactContext),
                new HybridSqlite(reactContext),
                new HybridLog(reactContext),
                new HybridOcr(reactContext),
                new HybridMBjca(reactContext),
                new HybridAsrTts(reactContext),
                new HybridPush(reactContext),
                new HybridFile(reactContext),
                new HybridModalAlert(reactContext),
                new HybridQRCode(reactContext),
                new HybridIntelligence(reactContext),
                new RNSensorsAnalyticsModule(reactContext),
                new HybridHeadPortrait(reactContext),
                new HybridAR(reactContext),
                new HybridHuoti(reactContext)
        );
    }
}
