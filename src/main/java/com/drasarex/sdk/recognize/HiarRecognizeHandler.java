/*
 * Runs marker recognition and tracking on camera preview frames. startPreviewHandler reads the
 * preview size, builds the native recognizer context and its marker gallery, and starts a
 * HiarProcessThread worker. Frames reach that worker only while both the preview-resume flag and
 * the startARRecognize flag are set. The worker recognizes until a target is found, then tracks
 * it, reporting changes to the IHiarRecognizeListener from its own thread. stopPreviewHandler
 * stops the worker and releases the gallery and native context, so the next start initializes
 * everything again.
 */
package com.drasarex.sdk.recognize;

import android.hardware.Camera;

import com.drasarex.camera.preview.IPreviewHandler;
import com.drasarex.log.AR3DLibLog;
import com.drasarex.sdk.core.HiarqCameraCalib;
import com.drasarex.sdk.core.HiarqImageSize;
import com.drasarex.sdk.core.HiarqLog;
import com.drasarex.sdk.core.HiarqMarkerInfo;
import com.drasarex.sdk.core.HiarqOptions;
import com.drasarex.sdk.core.HiarqTargetInfo;
import com.drasarex.sdk.core.HiarqVersion;
import com.drasarex.sdk.core.NativeInterface;
import com.drasarex.utils.FilePath;

public class HiarRecognizeHandler implements IPreviewHandler {

    private HiarqLog loggerInitial = new HiarqLog("HiarRecognizeHandler");
    private IHiarRecognizeListener mRecognizeListener;
    private HiarProcessThread mHiarProcessThread;

    /**
     * Both handles are set in initARRecognize before the worker starts, and the worker reads them
     * on every frame.
     */
    private long hiarHandle;
    private long hiarGallery;
    private RecognizeInitState mRecognizeInitState = RecognizeInitState.INIT_STATE_NONE;
    /**
     * These gates are toggled by startARRecognize/stopARRecognize and
     * onPreviewResume/onPreviewPause. updateNextFrame accepts a frame only when both are true.
     */
    private boolean isARRecognize = false;
    private boolean isUpdateFrame = false;

    public HiarRecognizeHandler(IHiarRecognizeListener mRecognizeListener) {
        this.mRecognizeListener = mRecognizeListener;
    }

    public HiarRecognizeHandler() {
        this(null);
    }

    public void setIRecognizeListener(IHiarRecognizeListener mRecognizeListener) {
        this.mRecognizeListener = mRecognizeListener;
    }

    @Override
    public void startPreviewHandler(Camera mCamera) {
        Camera.Parameters camParams = mCamera.getParameters();
        Camera.Size previewSize =  camParams.getPreviewSize();
        int previewFrameWidth = previewSize.width;
        int previewFrameHeight = previewSize.height;
        // Runs before the worker exists, so the handles are in place when the first frame arrives.
        // A failure leaves the state at INIT_STATE_ERROR, and the worker still starts.
        initARRecognize(previewFrameWidth, previewFrameHeight);

        // A live worker is kept, so a second start only re-runs initialization.
        if(mHiarProcessThread == null) {
            mHiarProcessThread = new HiarProcessThread();
            mHiarProcessThread.startProcess();
        }

    }

    @Override
    public void stopPreviewHandler() {

        if(mHiarProcessThread != null) {
            mHiarProcessThread.stopProcess();
            // Cleared so the next startPreviewHandler creates a fresh worker, since a finished
            // Thread cannot be started again.
            mHiarProcessThread = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // updateNextFrame applies further checks and may still drop the frame.
        if (data != null && isUpdateFrame) {
            mHiarProcessThread.updateNextFrame(data);
        }
    }

    @Override
    public void onPreviewResume() {
        isUpdateFrame = true;
    }

    @Override
    public void onPreviewPause() {
        isUpdateFrame = false;
    }

    /**
     * 启动AR识别
     */
    public void startARRecognize() {
        AR3DLibLog.e("Start AR Recognize");
        this.isARRecognize = true;
    }

    /**
     * 停止AR识别
     */
    public void stopARRecognize() {
        AR3DLibLog.e("Stop AR Recognize");
        this.isARRecognize = false;
    }

    private void initARRecognize(int previewFrameWidth, int previewFrameHeight) {

        // Only an initialization in progress blocks re-entry; INITED, ERROR and NONE all run the
        // full setup again.
        if(mRecognizeInitState == RecognizeInitState.INIT_STATE_INITING) return;
        mRecognizeInitState = RecognizeInitState.INIT_STATE_INITING;

        NativeInterface.loadNativeLibrary();

        try
        {
            NativeInterface.hiarqRegisterLogCallback(loggerInitial);

            //create run-time context
            hiarHandle = NativeInterface.hiarqCreate();
            //set options
            HiarqOptions options=new HiarqOptions();

            options.trackingQuality = 5;
            options.recogQuality = 5;

            options.filterEnable=false;
            options.viewFinderEnable=true;
            // The view-finder rectangle starts at the origin and spans the whole preview frame,
            // for example {0, 0, 640, 480} for a 640x480 preview.
            options.viewFinderRect =new int[4];
            options.viewFinderRect[0]=0;
            options.viewFinderRect[1]=0;
            options.viewFinderRect[2]=previewFrameWidth;
            options.viewFinderRect[3]=previewFrameHeight;
            NativeInterface.hiarqSetOptions(hiarHandle,options);

            hiarGallery = NativeInterface.hiarqGetGallery(hiarHandle);
            //add material
            HiarqVersion [] version = new HiarqVersion[]{new HiarqVersion()};
            NativeInterface.hiarqGetAlgorithmVersion(version);

            HiarqCameraCalib colorcam = new HiarqCameraCalib();
            colorcam.mat = new float [9];

            HiarqImageSize[] ims = new HiarqImageSize[]{new HiarqImageSize()};
            ims[0].width = previewFrameWidth;
            ims[0].height = previewFrameHeight;

            // An Integer argument is passed by value and is immutable, so the native call cannot
            // change this variable. ims[0] is therefore the size sent to hiarqSetCameraInfo.
            Integer bestResolutionPosition = 0;
            NativeInterface.hiarqGetPreferredCameraInfo(ims, bestResolutionPosition, colorcam);

            int res = NativeInterface.hiarqSetCameraInfo(hiarHandle, ims[bestResolutionPosition.intValue()], colorcam);

            realizeGallery(version);

            // res is only logged, so any run that throws no exception ends in INIT_STATE_INITED.
            AR3DLibLog.e("initARRecognize=>result"+res);
            mRecognizeInitState = RecognizeInitState.INIT_STATE_INITED;

        }  catch (Exception e) {
            e.printStackTrace();
            // The listener gets the exception's message, which can be null.
            mRecognizeInitState = RecognizeInitState.INIT_STATE_ERROR;
            if(mRecognizeListener != null){
                mRecognizeListener.onRecognizeInitError(e.getMessage());
            }
        }
    }

    /**
     * Each marker is registered under its database file name without the .db extension, after its
     * key version is queried. The gallery is realized only after all three are added.
     */
    private void realizeGallery(HiarqVersion [] out_v){
        NativeInterface.hiarqGetKeyVersion(FilePath.getPublicKeyPath()+"logo_1.db", out_v);
        NativeInterface.hiarqAddMarker(hiarGallery, "logo_1", FilePath.getPublicKeyPath()+"logo_1.db");
        NativeInterface.hiarqGetKeyVersion(FilePath.getPublicKeyPath()+"logo_2.db", out_v);
        NativeInterface.hiarqAddMarker(hiarGallery, "logo_2", FilePath.getPublicKeyPath()+"logo_2.db");
        NativeInterface.hiarqGetKeyVersion(FilePath.getPublicKeyPath()+"logo_4.db", out_v);
        NativeInterface.hiarqAddMarker(hiarGallery, "logo_4", FilePath.getPublicKeyPath()+"logo_4.db");

        NativeInterface.hiarqRealizeGallery(hiarGallery);
    }

    private void unrealizeGallery(){
        AR3DLibLog.e("==============RecognizeHandler unrealizeGallery!!!!!!!!!!!!!!!!!!");
        // Failures are swallowed so that hiarqDestroy in stopProcess still runs.
        try {
            NativeInterface.hiarqRemoveAllMarkers(hiarGallery);
            NativeInterface.hiarqUnrealizeGallery(hiarGallery);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 销毁内容
     */
    private void hiarqDestroy() {
        AR3DLibLog.e("==============RecognizeHandler hiarqDestroy!!!!!!!!!!!!!!!!!!");
        try {
            // Destroy is attempted in every state except NONE, including ERROR from a partly
            // finished setup.
            if (mRecognizeInitState != RecognizeInitState.INIT_STATE_NONE) {
                NativeInterface.hiarqDestroy(hiarHandle);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Reset to NONE even when destroy throws, so the next start initializes from scratch.
        mRecognizeInitState = RecognizeInitState.INIT_STATE_NONE;
    }
    /**
     * 获取帧更新数据，在子线程操作
     */
    public class HiarProcessThread extends Thread{
        /**
         * Set by updateNextFrame just before its notify, and cleared by run once it picks up the
         * frame.
         */
        private boolean isHasNewFrame = false;
        private boolean isRunning = false;

        private Object processLock = new Object();

        /**
         * Result of the previous frame. It chooses recognize or track for the next frame and is
         * compared with the new result to pick the listener call.
         */
        private TargetState arTargetState = TargetState.NONE;
        private byte[] currentFrame;
        /**
         * Reused for every frame, and listeners receive these same instances rather than copies.
         */
        private HiarqTargetInfo[] target = new HiarqTargetInfo[1];
        private HiarqMarkerInfo[] markInfo = new HiarqMarkerInfo[1];

        private HiarqLog arHiarqLogRecog;

        public HiarProcessThread() {
            this.setName("HiarProcessThread");
            /*
			Target Info
			*/
            target[0] = new HiarqTargetInfo();
            target[0].pose = new float[12];
            /*
			Marker Info
			*/
            markInfo[0] = new HiarqMarkerInfo();
        }

        public void startProcess() {
            // Set before start so that run's loop does not exit at once.
            isRunning = true;
            this.start();
        }

        public void stopProcess(){
            isRunning = false;
            //wake it up, let it exit gracefully
            // run() holds this monitor except while in wait(), so this waits out a native call in
            // progress, and the woken worker leaves without another one.
            synchronized (this){
                this.notify();
            }
            try {
                // Waits at most 20 ms. The gallery and native context are torn down afterwards
                // whether or not the thread has finished; it makes no native call after the
                // notify above.
                this.join(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
                //still force it to interrupt
                try{
                    this.interrupt();
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
            currentFrame = null;

            unrealizeGallery();

            hiarqDestroy();
        }

        @Override
        public synchronized void run() {
            while(isRunning){
                // Loops to absorb spurious wakeups and interrupts, leaving only with a new frame
                // or a stop request.
                while(!isHasNewFrame && isRunning){
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                // A stop request wins over a pending frame.
                if(!isRunning)break;

                isHasNewFrame = false;

                synchronized (processLock){
                    try{
                        int res = 0;

                        // Recognition runs until the last result was RECOGNIZED or TRACKED. After
                        // that each frame is tracked, and a frame that yields NONE sends the next
                        // one back to recognition.
                        if( arTargetState != TargetState.RECOGNIZED &&
                                arTargetState != TargetState.TRACKED ) {
                            res = NativeInterface.hiarqRecognize(hiarHandle, currentFrame, target);
                            // This worker's log callback is registered once, on its first
                            // recognize call.
                            if(arHiarqLogRecog == null){
                                arHiarqLogRecog = new HiarqLog("recogLog");
                                NativeInterface.hiarqRegisterLogCallback(arHiarqLogRecog);
                            }
                        }else{
                            res = NativeInterface.hiarqTrack(hiarHandle, currentFrame, target);
                        }

                        TargetState arTargetStateTemp = TargetState.NONE;
                        // Only res == 1 reads the state, which is used as a TargetState ordinal: 0
                        // maps to RECOGNIZED, 1 to TRACKED and 2 to NONE. Any other res gives
                        // NONE.
                        if (res == 1) {
                            arTargetStateTemp = TargetState.values()[target[0].state];
                        }else{
                            arTargetStateTemp = TargetState.NONE;
                        }
                        int w = 0;

                        // Listener calls run on this worker thread on each state change and on
                        // every frame that stays TRACKED. For example, NONE, RECOGNIZED, TRACKED,
                        // TRACKED, NONE yields onTargetFound, two onTargetTracked calls, then
                        // onTargetLost. A repeated RECOGNIZED or NONE calls nothing.
                        if( arTargetState != arTargetStateTemp ){
                            if( arTargetStateTemp == TargetState.RECOGNIZED ){
                                NativeInterface.hiarqGetMarkerInfo(hiarGallery, target[0].markerIndex, markInfo);
                                AR3DLibLog.e(this, "state:"+ arTargetStateTemp +" w: "+ w +" h: " + "index: " +markInfo[0].index);
                                if(mRecognizeListener!=null){
                                    mRecognizeListener.onTargetFound(target[0], markInfo[0]);
                                }
                            }else if( arTargetStateTemp == TargetState.NONE ){
                                AR3DLibLog.e(this, "state:"+ arTargetStateTemp);
                                if(mRecognizeListener!=null){
                                    mRecognizeListener.onTargetLost();
                                }
                            }else if( arTargetStateTemp == TargetState.TRACKED ){
                                NativeInterface.hiarqGetMarkerInfo(hiarGallery, target[0].markerIndex, markInfo);
                                AR3DLibLog.e(this, "state:"+ arTargetStateTemp +" w: "+ w +" h: " + "index: " +markInfo[0].index);
                                if(mRecognizeListener!=null){
                                    mRecognizeListener.onTargetTracked(target[0], markInfo[0]);
                                }
                            }
                        }else{
                            if( arTargetStateTemp == TargetState.TRACKED ){
                                NativeInterface.hiarqGetMarkerInfo(hiarGallery, target[0].markerIndex, markInfo);
                                AR3DLibLog.e(this, "state:"+ arTargetStateTemp +" w: "+ w +" h: " + "index: " +markInfo[0].index);
                                if(mRecognizeListener!=null){
                                    mRecognizeListener.onTargetTracked(target[0], markInfo[0]);
                                }
                            }
                        }

                        // Not reached when a call above throws, so the previous state and its
                        // recognize-or-track choice carry into the next frame.
                        arTargetState = arTargetStateTemp;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //release cpu
                    Thread.yield();
                }
            }

            AR3DLibLog.e("==============RecognizeHandler Thread Close!!!!!!!!!!!!!!!!!!");
        }

        public void updateNextFrame(byte[] frame){
            // Frames are taken only while the worker is parked in wait(). Anything that arrives
            // while it is processing, before it first waits, or while either gate is closed is
            // dropped, so at most one frame is pending.
            if( this.getState() == State.WAITING && isUpdateFrame && isARRecognize) {
                // The worker gets its own copy, so the caller can reuse its array while
                // recognition runs.
                currentFrame = frame.clone();
                isHasNewFrame = true;

                synchronized (this) {
                    this.notify();//wake it up
                }
            }
        }

    }

    private enum RecognizeInitState{
        INIT_STATE_NONE,
        INIT_STATE_INITING,
        INIT_STATE_INITED,
        INIT_STATE_ERROR,
    }

    /**
     * Declaration order is the mapping for the native state value in run, so reordering these
     * constants changes which state each number means.
     */
    private enum TargetState
    {
        RECOGNIZED, //target recognized, but not tracked
        TRACKED, //target recognized and tracked
        NONE    //nothing is recognized or tracked
    };

}
