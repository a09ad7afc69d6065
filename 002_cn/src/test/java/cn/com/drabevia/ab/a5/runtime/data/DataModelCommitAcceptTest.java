package cn.com.drabevia.ab.a5.runtime.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/**
 * A commit/accept round between two sides of a session, as the trade server passes data
 * models: one side commits its changes into a delta, the other accepts it.
 */
class DataModelCommitAcceptTest {

	private Context server;
	private Context client;
	private GenericApplicationContext spring;

	@BeforeEach
	void setUp() {
		spring = new GenericApplicationContext();
		spring.refresh();
		// The provider hands the context to DataModelDelta, which reads its settings from it.
		new ApplicationContextProvider().setApplicationContext(spring);
		server = Context.getBase().createChild("dm-server-" + System.nanoTime());
		server.set(DataModelRealm.class, new DataModelRealm(server));
		client = Context.getBase().createChild("dm-client-" + System.nanoTime());
		client.set(DataModelRealm.class, new DataModelRealm(client));
	}

	@AfterEach
	void tearDown() {
		server.dispose();
		client.dispose();
		spring.close();
	}

	@Test
	void committedChangesAreAcceptedOnTheOtherSide() {
		DataModel source = DataModel.create(server);
		source.set("amount", "100.00");
		source.set("customer.name", "Li");
		source.set("customer.id", "C01");
		source.set("META.UI.focus", "amount");

		DataModelDelta first = source.commit();
		assertEquals(0, first.getOldVersion());
		assertEquals(1, first.getNewVersion());

		DataModel target = DataModel.create(client);
		target.accept(first);
		assertEquals(1, target.getVersion());
		assertEquals("100.00", target.get("amount"));
		assertEquals("Li", target.get("customer.name"));
		assertEquals("C01", target.get("customer.id"));
		// UI members are left out of deltas unless agree.runtime.deltaUIModel is set.
		assertNull(target.get("META.UI.focus"));

		// The second commit carries only what changed since the first.
		source.set("amount", "250.00");
		source.remove("customer.id");
		source.set("memo", "urgent");
		DataModelDelta second = source.commit();
		assertEquals(1, second.getOldVersion());
		assertEquals(2, second.getNewVersion());
		assertEquals(Collections.singletonList("amount"), second.getChangedKeys());
		assertEquals(Collections.singletonList("customer.id"), second.getRemovedKeys());
		assertEquals(Collections.singletonList("memo"), second.getAddedKeys());

		target.accept(second);
		assertEquals(2, target.getVersion());
		assertEquals("250.00", target.get("amount"));
		assertNull(target.get("customer.id"));
		assertEquals("Li", target.get("customer.name"));
		assertEquals("urgent", target.get("memo"));

		// Changes the accepting side makes afterwards go back the same way.
		target.set("approved", "Y");
		DataModelDelta back = target.commit();
		assertEquals(Arrays.asList("approved"), back.getAddedKeys());
		assertTrue(back.getChangedKeys().isEmpty() && back.getRemovedKeys().isEmpty());
		source.accept(back);
		assertEquals("Y", source.get("approved"));
		assertEquals(3, source.getVersion());
	}

	@Test
	void sharedDataModelsCommitByShareName() {
		SharedDataModelManager serverShared = new SharedDataModelManager(server);
		serverShared.assign(SharedDataModelManager.TELLER_INFO, server).set("G_TELLER", "T001");

		Map<String, DataModelDelta> deltas = serverShared.commit();

		SharedDataModelManager clientShared = new SharedDataModelManager(client);
		for (Map.Entry<String, DataModelDelta> entry : deltas.entrySet()) {
			clientShared.assign(entry.getKey(), client).accept(entry.getValue());
		}
		assertEquals("T001", clientShared.getDataModel(SharedDataModelManager.TELLER_INFO, client).get("G_TELLER"));
	}

	@Test
	void batchGetAnswersAbsentMembersWithNull() {
		DataModel model = DataModel.create(server);
		model.set("amount", "100.00");

		Map<String, Object> values = model.batchGet(Arrays.asList("amount", "memo"));
		assertEquals("100.00", values.get("amount"));
		assertTrue(values.containsKey("memo"));
		assertNull(values.get("memo"));
	}

	@Test
	void enumEntryWithPlainStringValueIsCommittedAndAccepted() {
		DataModel source = DataModel.create(server);
		source.getEnumMap().put("currency", "CNY");

		DataModelDelta delta = source.commit();
		assertEquals(Collections.singletonList("currency"), delta.getAddedEnumKeys());

		DataModel target = DataModel.create(client);
		target.accept(delta);
		assertEquals("CNY", target.getEnumMap().get("currency"));
	}
}
