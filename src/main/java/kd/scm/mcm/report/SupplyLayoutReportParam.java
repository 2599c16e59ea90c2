/*
 * Plain serializable value holder: each setter stores the given reference and each getter returns
 * it, with no copying, validation or defaults, so unset fields read as null.
 */
package kd.scm.mcm.report;

import java.io.Serializable;
import java.util.List;

/**
 * 策略报表的查询参数：创建组织、执行组织、年度和策略名称
 */
public class SupplyLayoutReportParam implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * The org id lists are kept exactly as passed, so a caller that changes its list afterwards
     * changes this parameter too.
     */
    private List<Long> createorgs;
    private List<Long> exeorg;
    private String year;
    private String name;

    public List<Long> getCreateorgs() {
        return createorgs;
    }

    public void setCreateorgs(List<Long> createorgs) {
        this.createorgs = createorgs;
    }

    public List<Long> getExeorg() {
        return exeorg;
    }

    public void setExeorg(List<Long> exeorg) {
        this.exeorg = exeorg;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
