package de.galvavia.export;

import static de.galvavia.export.ExportFixture.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

public class ObjectDBTest
{
	@Test
	public void javaObjectsComeBackFromTheCacheEqualAlsoInParts() throws Exception
	{
		ExportFixture f = new ExportFixture();
		ObjectDB db = f.objectDB;

		ObjectInstancesId pubs = f.pubIds();
		assertEquals(text(f.pubs()), text(db.exportObjectInstances2(pubs)));
		assertEquals(2, db.exportObjectInstances2(pubs.extract(1, 5)).size());

		MappingResultId map = f.pubAuthorIds();
		assertEquals(text(f.pubAuthors(), true), text(db.exportMappingResult2(map), true));
		assertEquals(2, db.exportMappingResult2(map.extract(1, 2)).correspondences.size());

		AggregatedObjectsId groups = f.pubGroupIds();
		assertEquals(text(f.pubGroups()), text(db.exportAggregatedObjects2(groups)));
		assertEquals(1, db.exportAggregatedObjects2(groups.extract(1, 5)).size());

		AggregatedMappingResultId aggMap = f.groupAuthorIds();
		assertEquals(text(f.groupAuthors()), text(db.exportAggregatedMappingResult2(aggMap)));
		assertEquals(1, db.exportAggregatedMappingResult2(aggMap.extract(2, 5)).correspondences.size());
	}
}
