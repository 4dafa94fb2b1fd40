/*
 * Drives the Sqlite plugin's executeSql and query actions as a page would, through a CordovaPage
 * on the revisit screen. Parameters go in as a JSON array string, or an empty string for none, and
 * query answers a JSON array of row objects. A failing statement comes back as a failed result
 * carrying SQLite's message, and a parameter string that is not JSON is refused.
 */
package com.fenrimex.sxbxxe.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SqliteTest {

    @Test
    public void pageStoresAndQueriesRowsWithBoundValues() throws Exception {
        CordovaPage page = CordovaPage.inRevisitScreen();
        assertTrue(page.call("Sqlite", "executeSql", "CREATE TABLE policy (no TEXT, premium REAL, note TEXT)", "").ok);
        // The first value holds a quote and semicolons; because it is bound rather than spliced
        // into the SQL, it is stored as plain text, the table survives, and null becomes a NULL
        // column.
        assertTrue(page.call("Sqlite", "executeSql", "INSERT INTO policy VALUES (?, ?, ?)", "[\"P1'; DROP TABLE policy;--\", 12.5, null]").ok);

        CordovaPage.Result rows = page.call("Sqlite", "query", "SELECT * FROM policy WHERE premium > ?", "[10]");
        assertEquals("[{\"no\":\"P1'; DROP TABLE policy;--\",\"premium\":12.5,\"note\":null}]", rows.value);
    }

    @Test
    public void badSqlAnswersTheErrorAndBadParamsAreRefused() throws Exception {
        CordovaPage page = CordovaPage.inRevisitScreen();
        CordovaPage.Result error = page.call("Sqlite", "query", "SELECT * FROM missing_table", "");
        assertFalse(error.ok);
        assertTrue(error.value, error.value.contains("no such table"));

        assertFalse(page.call("Sqlite", "executeSql", "SELECT ?", "not json").ok);
    }
}
