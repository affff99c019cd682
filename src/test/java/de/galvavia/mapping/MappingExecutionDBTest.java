/*
 * Works on the fixture cache in three steps. A stored mapping result loads back equal, with
 * occurrences left out of the comparison. getInputMapping keeps only the correspondences that are
 * not yet answered. A stored query result returns the same object ids as importing the authors
 * directly.
 */
package de.galvavia.mapping;

import static de.galvavia.export.ExportFixture.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.galvavia.export.ExportFixture;
import de.galvavia.export.java.ObjectInstances;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;

public class MappingExecutionDBTest
{
	@Test
	public void storedMappingAndQueryResultsComeBackFromTheCache() throws Exception
	{
		ExportFixture f = new ExportFixture();
		MappingExecutionDB exec = f.execDB;
		ObjectInstancesId pubs = f.pubIds();

		exec.storeMappingResult(pubs, f.pubAuthors(), f.authors, false);
		MappingResultId loaded = exec.loadMappingResult(pubs, f.authors, false);
		assertEquals(text(f.pubAuthors(), false), text(f.objectDB.exportMappingResult2(loaded), false));

		// an input mapping keeps only the correspondences the mapping has not answered yet
		CorrespondenceIds known = loaded.correspondences.keySet().iterator().next();
		// Publication 3 has no author in the stored result; its single object id is paired with
		// the range id of a known correspondence. Of the two entries in the input mapping, only
		// this one is still open, so the result has size 1 and domainId a3.
		int a3 = f.objectDB.importObjectInstances2(single(f, 3), true).objects.iterator().next();
		MappingResultId input = new MappingResultId(pubs.ldsId, loaded.outputLDSId);
		input.correspondences.put(known, new CorrespondenceMeta(1f, 1, -1));
		input.correspondences.put(new CorrespondenceIds(a3, known.rangeId), new CorrespondenceMeta(1f, 1, -1));
		MappingResultId open = exec.getInputMapping(input, f.authors);
		assertEquals(1, open.size());
		assertEquals(a3, open.correspondences.keySet().iterator().next().domainId);

		ObjectInstances authors = f.pubAuthors().range();
		exec.storeQueryMappingResult("rt query", authors, f.authors);
		// The authors are imported again and their ids compared, so the query result must point at
		// the same cached objects and not at new copies.
		assertEquals(f.objectDB.importObjectInstances2(authors, true).objects,
			exec.getQueryResult("rt query", f.authors, true).objects);
	}

	private ObjectInstances single(ExportFixture f, int n)
	{
		ObjectInstances result = new ObjectInstances("RtPub", "RtA", "key");
		result.add(f.pub(n));
		return result;
	}
}
