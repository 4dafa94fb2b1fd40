/*
 * Keeps one lazily created list of preview handlers for the whole process and passes each camera
 * event on to every handler in it. Handlers are added without duplicates and called in the order
 * they were added; a null handler is never stored. Every dispatch runs while holding the manager's
 * lock, so a slow handler callback holds up every other caller of the manager until it returns.
 */
package com.drasarex.camera.preview;

import android.hardware.Camera;

import java.util.ArrayList;

public class PreviewManager
{
    private static PreviewManager instance = null;

    /**
     * Synchronizing the factory means concurrent first calls create only one instance.
     */
    public synchronized static PreviewManager getInstance()
    {
        if (instance == null)
            instance = new PreviewManager();

        return instance;
    }

    /**
     * Every method that reads or changes the list takes this manager's lock, so a handler removed
     * on the UI thread never disturbs a frame dispatch on the camera thread.
     */
    private ArrayList<IPreviewHandler> listPreviewHandler = new ArrayList<IPreviewHandler>();

    public synchronized void clearAllPreviewHandler()
    {
        listPreviewHandler.clear();
    }

    /**
     * An index outside the list is ignored rather than throwing.
     */
    public synchronized void removeAllPreviewHandler(int index)
    {
        if (index >= 0 && index < listPreviewHandler.size())
            listPreviewHandler.remove(index);
    }

    public synchronized void removeAllPreviewHandler(IPreviewHandler previewHandler)
    {
        if (previewHandler != null)
        {
            // Because adding rejects duplicates, at most one entry matches, and removing the first
            // match removes it; matching uses equals.
            if (listPreviewHandler.contains(previewHandler))
                listPreviewHandler.remove(previewHandler);
        }
    }

    public synchronized void addPreviewHandler(IPreviewHandler previewHandler)
    {
        // contains compares with equals, so a handler equal to one already listed is not added
        // again.
        if (previewHandler != null)
            if (!listPreviewHandler.contains(previewHandler))
                listPreviewHandler.add(previewHandler);
    }

    public synchronized void startPreviewHandler(Camera camera)
    {
        // An empty list skips the loop; the same guard is used by every dispatch below.
        if (null != listPreviewHandler && listPreviewHandler.size() > 0)
        {
            for (int i = 0; i < listPreviewHandler.size(); i++)
            {
                IPreviewHandler previewHandler = listPreviewHandler.get(i);
                if (previewHandler != null)
                    previewHandler.startPreviewHandler(camera);
            }
        }
    }

    public synchronized void stopPreviewHandler()
    {
        if (null != listPreviewHandler && listPreviewHandler.size() > 0)
        {
            for (int i = 0; i < listPreviewHandler.size(); i++)
            {
                IPreviewHandler previewHandler = listPreviewHandler.get(i);
                if (previewHandler != null)
                    previewHandler.stopPreviewHandler();
            }
        }
    }

    /**
     * Called once per preview frame on the thread that delivers frames; every handler sees the
     * same byte array, which CameraSurfaceView hands back to the camera after this returns.
     */
    public synchronized void onPreviewFrame(final byte[] data, final Camera camera)
    {
        if (null != listPreviewHandler && listPreviewHandler.size() > 0)
        {
            for (int i = 0; i < listPreviewHandler.size(); i++)
            {
                IPreviewHandler previewHandler = listPreviewHandler.get(i);
                if (previewHandler != null)
                    previewHandler.onPreviewFrame(data, camera);
            }
        }
    }

    public synchronized void onPreviewResume()
    {
        if (null != listPreviewHandler && listPreviewHandler.size() > 0)
        {
            for (int i = 0; i < listPreviewHandler.size(); i++)
            {
                IPreviewHandler previewHandler = listPreviewHandler.get(i);
                if (previewHandler != null)
                    previewHandler.onPreviewResume();
            }
        }
    }

    public synchronized void onPreviewPause()
    {
        if (null != listPreviewHandler && listPreviewHandler.size() > 0)
        {
            for (int i = 0; i < listPreviewHandler.size(); i++)
            {
                IPreviewHandler previewHandler = listPreviewHandler.get(i);
                if (previewHandler != null)
                    previewHandler.onPreviewPause();
            }
        }
    }
}
