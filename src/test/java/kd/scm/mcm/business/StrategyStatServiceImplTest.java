/*
 * Runs StrategyStatServiceImpl.getStrategyStatInfo over saved strategies, a plan and its jobs, and
 * checks the counts it puts into the result map under keys prefixed with the type argument. It
 * also checks that an unknown type yields an empty map.
 */
package kd.scm.mcm.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.mcm.Fixtures;
import kd.scm.mcm.business.impl.StrategyStatServiceImpl;

class StrategyStatServiceImplTest {

    @BeforeEach
    void setUp() {
        // Reset first, because every asserted count assumes that only the rows saved in this test
        // exist.
        Host.reset();
    }

    @Test
    void countsStrategiesOrgsPlansJobsAndSuppliersOfTheYear() {
        DynamicObject org = Fixtures.org("A", "A");
        DynamicObject exe1 = Fixtures.org("B", "A!B");
        DynamicObject exe2 = Fixtures.org("C", "A!C");
        DynamicObject supplier1 = Host.save("bd_supplier", "number", "S1", "name", "S1");
        DynamicObject supplier2 = Host.save("bd_supplier", "number", "S2", "name", "S2");
        DynamicObject first = Fixtures.strategy("mcm_supplylayout", "first", org, "2026", "C", exe1, exe2);
        Fixtures.strategy("mcm_supplylayout", "second", org, "2026", "C", exe1);
        // This strategy is for 2025, so the year filter leaves two strategies: first and second.
        Fixtures.strategy("mcm_supplylayout", "old", org, "2025", "C", exe1);
        DynamicObject plan = Fixtures.plan("mcm_supply_plan", first, exe1, "2026", 3);
        Fixtures.job("mcm_supplylayout_job", plan, 0, "A", supplier1);
        // Jobs of status A and C all count toward the job total of three. supplier2 has two jobs
        // but counts once in the supplier total of two.
        Fixtures.job("mcm_supplylayout_job", plan, 1, "C", supplier2);
        Fixtures.job("mcm_supplylayout_job", plan, 2, "C", supplier2);

        QFilter year = new QFilter("year", "=", "2026");
        // The same year filter is passed as all three filter arguments.
        Map<String, Object> result = new StrategyStatServiceImpl().getStrategyStatInfo("supplylay", year, year, year);

        assertEquals(2, result.get("supplylay_num"));
        // Two, which equals the distinct exec orgs B and C across the 2026 strategies.
        assertEquals(2, result.get("supplylay_orgvalue"));
        assertEquals(1, result.get("supplylay_planvalue"));
        assertEquals(3, result.get("supplylay_jobvalue"));
        assertEquals(2, result.get("supplylay_supplyvalue"));
    }

    @Test
    void unknownTypeAddsNoKeys() {
        QFilter all = QFilter.of("1=1");
        assertTrue(new StrategyStatServiceImpl().getStrategyStatInfo("nosuchtype", all, all, all).isEmpty());
    }
}
