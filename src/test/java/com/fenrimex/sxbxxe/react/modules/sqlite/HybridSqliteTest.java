/*
 * Drives the HybridSqlite module through the React instance that ModuleCalls.startMain brings up,
 * calling its "executeSql" and "query" methods the way JS would. Each call passes SQL text and a
 * JSON array string of bound parameters. Each result goes through settle, and the JsCall is
 * checked for whether it resolved, for its value or for its reject code. A successful query
 * resolves with a JSON array string of row objects keyed by column name.
 */
package com.fenrimex.sxbxxe.react.modules.sqlite;

import static com.fenrimex.sxbxxe.react.modules.ModuleCalls.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.JsCall;
import com.facebook.react.ReactInstanceManager;
import com.fenrimex.sxbxxe.react.modules.ModuleCalls;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HybridSqliteTest {
    private ReactInstanceManager host;

    @Before
    public void setUp() {
        host = ModuleCalls.startMain().mReactInstanceManager;
    }

    /**
     * Both module methods take the same two string arguments, SQL then parameters, so this one
     * helper serves both.
     */
    private JsCall call(String method, String sql, String params) {
        return settle(host.callMethod("HybridSqlite", method, Arrays.asList(sql, params)));
    }

    @Test
    public void createsInsertsWithParametersAndReadsBack() throws Exception {
        assertTrue(call("executeSql", "CREATE TABLE client (name TEXT, age INTEGER)", "[]").isResolved());
        // Parameters bind in order to the placeholders, and the non-ASCII text checks that it
        // comes back unchanged.
        assertTrue(call("executeSql", "INSERT INTO client (name, age) VALUES (?, ?)", "[\"张三\", 30]").isResolved());

        JsCall query = call("query", "SELECT name, age FROM client WHERE age > ?", "[18]");
        assertTrue(query.isResolved());
        JSONArray rows = new JSONArray((String) query.getValue());
        assertEquals(1, rows.length());
        assertEquals("张三", rows.getJSONObject(0).getString("name"));
        assertEquals(30, rows.getJSONObject(0).getInt("age"));
    }

    @Test
    public void valuesStayValuesAndBadSqlRejects1007() throws Exception {
        call("executeSql", "CREATE TABLE note (text TEXT)", "[]");
        // Bound through a placeholder, text holding quotes, a statement separator and a comment
        // marker is stored exactly as given, and the table still exists for the SELECT that
        // follows.
        String hostile = "x'); DROP TABLE note; --";
        assertTrue(call("executeSql", "INSERT INTO note VALUES (?)", new JSONArray(Arrays.asList(hostile)).toString()).isResolved());
        // An empty parameter string is accepted here as no parameters.
        assertEquals(hostile, new JSONArray((String) call("query", "SELECT text FROM note", "").getValue())
                .getJSONObject(0).getString("text"));

        // Invalid SQL rejects with code 1007 from both methods, and so does a parameter string
        // that is not JSON.
        for (String method : new String[]{"query", "executeSql"}) {
            JsCall bad = call(method, "SELEC nothing FROM nowhere", "[]");
            assertFalse(bad.isResolved());
            assertEquals("1007", bad.getRejectCode());
        }
        assertEquals("1007", call("query", "SELECT ? FROM note", "not json").getRejectCode());
    }
}
