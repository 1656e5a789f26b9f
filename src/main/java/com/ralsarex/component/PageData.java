/*
 * Carries one request's AppContext, route eparchy and a single lazily opened JDBC connection.
 * getConnection opens the connection on first use with the Url, User and Password under
 * Config/Database in the config file, and turns autocommit off. Work only becomes durable through
 * cleanupConnections, which commits, closes and clears the connection. rollbackConnections undoes
 * uncommitted work but keeps the connection open.
 */
package com.ralsarex.component;

import com.ralsarex.appframework.common.Common;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * 一次请求的数据: 上下文, 路由地州和数据库连接
 */
public class PageData
{
    /** 配置文件: 数据库连接和子系统编码 */
    public static final String CONFIG_FILE = "wtrans.xml";

    private AppContext context;
    private String routeEparchy;
    private Connection connection;

    public AppContext getContext()
    {
        return context;
    }

    public void setContext(AppContext context)
    {
        this.context = context;
    }

    public void setRouteEparchy(String routeEparchy)
    {
        this.routeEparchy = routeEparchy;
    }

    /** 本请求的连接, 首次使用时按配置打开, 不自动提交 */
    public Connection getConnection() throws Exception
    {
        if (connection == null)
        {
            Common common = Common.getInstance();
            // Each missing config entry reaches DriverManager as null.
            connection = DriverManager.getConnection(common.getProperty(CONFIG_FILE, "Config/Database/Url", null),
                    common.getProperty(CONFIG_FILE, "Config/Database/User", null),
                    common.getProperty(CONFIG_FILE, "Config/Database/Password", null));
            connection.setAutoCommit(false);
        }
        return connection;
    }

    public void rollbackConnections() throws Exception
    {
        if (connection != null)
        {
            connection.rollback();
        }
    }

    /** 提交并关闭连接 */
    public void cleanupConnections() throws Exception
    {
        if (connection != null)
        {
            connection.commit();
            connection.close();
            // Clearing the field lets a later getConnection open a fresh connection.
            connection = null;
        }
    }
}
