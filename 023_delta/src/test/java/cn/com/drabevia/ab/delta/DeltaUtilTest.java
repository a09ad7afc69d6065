package cn.com.drabevia.ab.delta;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sets up the extension registry as the host does (outside OSGi: the
 * bundle's plugin.xml plus a second bundle contributing a filter), starts the
 * bundle, then goes through DeltaUtil.
 */
class DeltaUtilTest {

    /** Drops upward deltas whose key is "secret". */
    public static class SecretFilter implements IDeltaFilter {
        public IDelta filter(IDelta raw, Object context) {
            return "secret".equals(raw.getKey()) ? null : raw;
        }

        public boolean isUpward() {
            return true;
        }
    }

    @BeforeAll
    static void startBundle() throws Exception {
        Object token = new Object();
        final IExtensionRegistry registry = RegistryFactory.createRegistry(
                new RegistryStrategy(null, null), token, null);
        InputStream pluginXml = DeltaUtil.class.getClassLoader().getResourceAsStream("plugin.xml");
        registry.addContribution(pluginXml,
                ContributorFactorySimple.createContributor("cn.com.drabevia.ab.delta"),
                false, "cn.com.drabevia.ab.delta", null, token);
        String filterXml = "<?xml version=\"1.0\"?><plugin><extension point=\"cn.com.drabevia.ab.delta.deltaFilter\">"
                + "<filter class=\"" + SecretFilter.class.getName() + "\"/></extension></plugin>";
        registry.addContribution(new ByteArrayInputStream(filterXml.getBytes("UTF-8")),
                ContributorFactorySimple.createContributor("test.filters"), false, "test.filters", null, token);
        RegistryFactory.setDefaultRegistryProvider(() -> registry);

        new DeltaPlugin().start(null);
    }

    @Test
    void createsDeltasOfTwoTypesFromTheirCsvLines() {
        IDelta integer = DeltaUtil.createDelta("integer,comp1,width,10");
        assertEquals("integer", integer.getType());
        assertEquals("comp1", integer.getComponentId());
        Map data = new HashMap();
        integer.merge(data);
        assertEquals(10, data.get("width"));

        Map value = new LinkedHashMap();
        value.put("name", "a \"b\", c");
        value.put("note", "line1\nline2");
        String line = new MapDelta("comp2", "props", value).toCsv();
        IDelta map = DeltaUtil.createDelta(line);
        assertEquals("map", map.getType());
        assertEquals(line, map.toCsv());
        data.clear();
        map.merge(data);
        assertEquals(value, data.get("props"));

        String[] rows = { "x,y", "" };
        IDelta array = DeltaUtil.createDelta(new StringArrayDelta("c", "k", rows).toCsv());
        data.clear();
        array.merge(data);
        assertArrayEquals(rows, (String[]) data.get("k"));
    }

    @Test
    void replacesTableRowWithLongerRow() {
        List rows = new ArrayList();
        rows.add(new String[] { "a", "b" });
        Map data = new HashMap();
        data.put("rows", rows);
        IDelta replace = DeltaUtil.createDelta(
                new TableRowDataDelta("t", "rows", 0, new String[] { "x", "y", "z" }).toCsv());
        replace.merge(data);
        assertArrayEquals(new String[] { "x", "y", "z" }, (String[]) rows.get(0));
    }

    @Test
    void rejectsUnknownTypeAndWrongFieldCount() {
        assertNull(DeltaUtil.createDelta("no_such_type,c,k,v"));
        assertNull(DeltaUtil.createDelta("integer,c,k"));
        assertNull(DeltaUtil.createDelta(""));
    }

    @Test
    void filterAppliesOnlyInItsDirection() {
        IDelta secret = DeltaUtil.createDelta("string,c,secret,pw");
        IDelta open = DeltaUtil.createDelta("string,c,title,hello");
        assertNull(DeltaUtil.filter(secret, null, true));
        assertSame(open, DeltaUtil.filter(open, null, true));
        assertSame(secret, DeltaUtil.filter(secret, null, false));
    }
}
