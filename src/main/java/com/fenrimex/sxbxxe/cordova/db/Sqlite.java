package com.fenrimex.sxbxxe.cordova.db;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class Sqlite extends CordovaPlugin {

    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private CordovaInterface cordova;

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.cordova = cordova;
        dbHelper = new DBHelper(cordova.getActivity().getApplicationContext(),1);
        db = dbHelper.getDatabase();
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callback id used when calling back into JavaScript.
     * @return True if the action was valid, or false if not.
     * @throws org.json.JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        if (action.equals("query")) {
            dbHelper.query(args.getString(0),args.getString(1),callbackContext,db);
            result = true;
        } else if (action.equals("executeSql")) {
            dbHelper.executeSql(args.getString(0), args.getString(1), callbackContext, db);
            result = true;
        }
        return result;
    }

}
