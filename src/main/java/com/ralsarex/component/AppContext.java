/*
 * Holds the staff, dept, epachy and login epachy ids of one request, set through setters. The
 * subsystem code is not stored. Each call to getSubSysCode reads it from the config file through
 * Common.getProperty, and the result is empty when the entry is absent.
 */
package com.ralsarex.component;

import com.ralsarex.appframework.common.Common;

/**
 * 请求上下文: 操作员, 部门, 地州
 */
public class AppContext
{
    private String staffId;
    private String deptId;
    private String epachyId;
    private String loginEpachyId;

    public void setStaffId(String staffId)
    {
        this.staffId = staffId;
    }

    public void setDeptId(String deptId)
    {
        this.deptId = deptId;
    }

    public void setEpachyId(String epachyId)
    {
        this.epachyId = epachyId;
    }

    public void setLoginEpachyId(String loginEpachyId)
    {
        this.loginEpachyId = loginEpachyId;
    }

    /** 本网关的子系统编码, 取自配置文件 */
    public String getSubSysCode() throws Exception
    {
        return Common.getInstance().getProperty(PageData.CONFIG_FILE, "Config/SubSysCode", "");
    }
}
