/*
 * Checks that GroupStandardUtils resolves an org to every org on its long number path, both as one
 * merged set and as a map keyed by each given org.
 */
package kd.scm.mcm.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.mcm.Fixtures;

class GroupStandardUtilsTest {

    private Long a;
    private Long b;
    private Long c;
    private Long d;

    @BeforeEach
    void setUp() {
        Host.reset();
        // A is a root, B sits under A, and C sits under B; D is a separate root.
        a = (Long) Fixtures.org("A", "A").getPkValue();
        b = (Long) Fixtures.org("B", "A!B").getPkValue();
        c = (Long) Fixtures.org("C", "A!B!C").getPkValue();
        DynamicObject other = Fixtures.org("D", "D");
        d = (Long) other.getPkValue();
    }

    @Test
    void groupOrgIdsAreTheOrgsOnTheLongNumberPath() {
        Set<Long> ids = GroupStandardUtils.getGroupOrgId("bd_material", Collections.singleton(c));
        // C's path A!B!C yields its ancestors A and B as well as C itself.
        assertEquals(new HashSet<>(java.util.Arrays.asList(a, b, c)), ids);
    }

    @Test
    void groupOrgMapKeysEachCreateOrgToItsPath() {
        Map<? extends Long, ? extends Set<Long>> map = GroupStandardUtils.getGroupOrgMap("bd_material",
                new HashSet<>(java.util.Arrays.asList(b, d)));
        assertEquals(new HashSet<>(java.util.Arrays.asList(a, b)), map.get(b));
        // D has no ancestors, so its set holds only D.
        assertEquals(Collections.singleton(d), map.get(d));
    }
}
