/*
 * Stands in for the host platform: its database access over JDBC. The data source NAME is the
 * JDBC URL in the setting ds.NAME; a context starts on the data source "default".
 */
package com.brinofen.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brinofen.exception.HiException;

public class HiDataBaseUtil {
    private final Deque<Object[]> pushed = new ArrayDeque<Object[]>();
    private static final String DEFAULT = "default";
    private String dsName = DEFAULT;
    private Connection conn;

    private Connection connection() throws SQLException, HiException {
        if (conn == null) {
            String url = System.getProperty("ds." + dsName);
            if (url == null)
                throw new HiException("data source " + dsName + " is not set (ds." + dsName + ")");
            conn = DriverManager.getConnection(url);
        }
        return conn;
    }

    /** The rows, each a Map keyed by the column's name in upper case. */
    public List<Map<String, String>> execQueryBind(String sql, String[] values) throws HiException {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                ps.setString(i + 1, values[i]);
            ResultSet rs = ps.executeQuery();
            ResultSetMetaData md = rs.getMetaData();
            List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
            while (rs.next()) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 1; i <= md.getColumnCount(); i++)
                    row.put(md.getColumnLabel(i).toUpperCase(), rs.getString(i));
                rows.add(row);
            }
            return rows;
        } catch (SQLException e) {
            throw new HiException(e);
        }
    }

    /** The next connection is opened on this data source. */
    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    /** Keeps the current connection, so that the next query opens a new one. */
    public void pushConnection() {
        pushed.push(new Object[] { conn, dsName });
        conn = null;
    }

    /** Makes the connection pushed last current again; with none pushed, the default data source. */
    public void popConnection() {
        Object[] top = pushed.isEmpty() ? new Object[] { null, DEFAULT } : pushed.pop();
        conn = (Connection) top[0];
        dsName = (String) top[1];
    }

    public void close() throws HiException {
        try {
            if (conn != null)
                conn.close();
        } catch (SQLException e) {
            throw new HiException(e);
        } finally {
            conn = null;
        }
    }
}
