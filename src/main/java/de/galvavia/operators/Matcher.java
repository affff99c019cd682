package de.galvavia.operators;

import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.utils.StringSimilarity;
import de.galvavia.utils.array.FloatArray;
import de.galvavia.utils.array.IntArray;
import de.galvavia.utils.array.StringArray;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Scores pairs of objects from two sides by comparing attribute values loaded from the database,
 * keeping pairs whose product of per-attribute similarities reaches a threshold or ranks among the
 * top few per input object.
 */
public class Matcher
{
	private OperatorDB opsDB;
	private SetManipulation opsSet;
	private CacheDB cache;
	private TypeChecker typeChecker;

	/**
	 * Index 0 holds the domain or input side and index 1 the range or output side; position p in
	 * objectId matches position p in each attribute array of the same side.
	 */
	private IntArray[] objectId = new IntArray[2];
	private StringArray[][] objectStringValue = new StringArray[2][];
	private FloatArray[][] objectNumberValue = new FloatArray[2][];
	/**
	 * Holds 1 where the attribute value at that position was SQL NULL and 0 otherwise, so the
	 * matchers can skip it.
	 */
	private IntArray[][] objectNull = new IntArray[2][];
	private boolean [][]typeIsNumber = new boolean[2][];
	/**
	 * Shared by both sides, so the second load overwrites it; the matchers therefore bound their
	 * attribute loop by the shorter of the two typeIsNumber arrays instead.
	 */
	private int noOfAttr;

	//values of similarity types for attrMatch
	public final int UNKNOWN = 0;
	/**
	 * Any other simTypeInt, UNKNOWN included, falls to the default branch, so string attributes
	 * then contribute a factor of 1 and only numeric ones affect the score.
	 */
	public final int TRIGRAM = 1;
	public final int EDITDIST =2;
	public final int AFFIX = 3;

	public Matcher( OperatorDB opsDB, SetManipulation opsSet )
	{
		this.opsDB = opsDB;
		this.cache = opsDB.cache;
		this.opsSet = opsSet;
		this.typeChecker = new TypeChecker( opsDB.cache );
	}

	/**
	 * Fills the arrays of side xy (0 or 1) with one row per distinct object: column 1 is the
	 * object id and columns 2 onward are the attrTrafo expressions, in the given order.
	 */
	private void setComparableObject( ObjectInstancesId objects, String[] attrTrafo, int xy ) throws OperatorExecutionException
	{
		int size = objects.size();
		ResultSet rs = null;
		try
		{
			/*
			 * load the objects in batches
			 */
			int intervall = 10000;
			// For 25000 objects this runs i = 0, 1, 2, passing bounds 0–10000, 10000–20000 and
			// 20000–30000 to storeObjectInstances before each query.
			for ( int i = 0; (i * intervall) < size; i++ )
			{
				System.out.print( "/" + i );
				opsDB.storeObjectInstances( objects, 0, true, i * intervall, ((i + 1) * intervall) );

				String query = "select distinct opmr_inputobjectid_fk";
				for ( int k = 0; k < attrTrafo.length; k++ )
					query += "," + attrTrafo[k];

				String[] temp = opsDB.buildQuery( query, "domain", false, null, -1 );
				rs = cache.dbHandler.executeSelect( temp[1] + temp[0] );

				// Column types and the fresh arrays are set up only on the first batch; later
				// batches append to them.
				if ( i == 0 )
				{
					ResultSetMetaData rsmd = rs.getMetaData();
					// The first column is the object id, so it is not counted as an attribute.
					noOfAttr = rsmd.getColumnCount() - 1;

					// numeric column types: -6 tinyint, 4 integer, 5 smallint, 6 float
					typeIsNumber[xy] = new boolean[noOfAttr];
					for ( int k = 0; k < noOfAttr; k++ )
						typeIsNumber[xy][k] = ((rsmd.getColumnType( k + 2 ) == Types.INTEGER) || (rsmd.getColumnType( k + 2 ) == Types.SMALLINT) || (rsmd.getColumnType( k + 2 ) == Types.TINYINT) || (rsmd.getColumnType( k + 2 ) == Types.FLOAT)) ? true
								: false;

					objectStringValue[xy] = new StringArray[noOfAttr];
					objectNumberValue[xy] = new FloatArray[noOfAttr];
					objectNull[xy] = new IntArray[noOfAttr];
					objectId[xy] = new IntArray();
					for ( int k = 0; k < noOfAttr; k++ )
					{
						objectStringValue[xy][k] = new StringArray();
						objectNumberValue[xy][k] = new FloatArray();
						objectNull[xy][k] = new IntArray();
					}
				}

				while ( rs.next() )
				{
					objectId[xy].add( rs.getInt( 1 ) );
					for ( int k = 0; k < noOfAttr; k++ )
					{
						// The string form is stored for every attribute, numeric or not, which
						// keeps all arrays of a side the same length.
						if ( typeIsNumber[xy][k] )
							objectNumberValue[xy][k].add( rs.getFloat( k + 2 ) );
						objectStringValue[xy][k].add( rs.getString( k + 2 ) );
						// wasNull refers to the last getString, i.e. the same column, so the flag
						// matches the value just read.
						objectNull[xy][k].add( rs.wasNull() ? 1 : 0 );
					}
				}
				System.out.print( "\\" );

				cache.dbHandler.closeStatement( rs );
			}
			System.out.println( "done" );
		}
		catch ( SQLException e )
		{
			throw new OperatorExecutionException( "OperatorExecutionException: operator attrMatch2.\n" + e.toString() );
		}
		catch ( UnknownSourceException e )
		{
			throw new OperatorExecutionException( "OperatorExecutionException: operator attrMatch2.\n" + e.toString() );
		}
		finally
		{
			if ( rs != null )
				cache.dbHandler.closeStatement( rs );
		}
	}

	/**
	 * Re-scores only the pairs already in mapResult rather than every domain–range pair, and
	 * returns an empty result with the same LDS ids when there are none.
	 */
	public MappingResultId attrMatch2( MappingResultId mapResult, int simTypeInt, float threshold, String[][] attrTrafo )
			throws OperatorExecutionException
	{
		System.out.println( "Matcher.attrMatch2() 1 : " + System.currentTimeMillis() );

		MappingResultId result = new MappingResultId( mapResult.inputLDSId, mapResult.outputLDSId );
		if ( mapResult.correspondences.size() == 0 )
			return result;

		setComparableObject( mapResult.domain(), attrTrafo[0], 0 );
		setComparableObject( mapResult.range(), attrTrafo[1], 1 );

		System.out.println( "Matcher.attrMatch2() 2 : " + System.currentTimeMillis() );

		int[] pos = new int[2];
		for ( CorrespondenceIds cc : mapResult.correspondences.keySet() )
		{
			float sim = 1;
			float leftInt, rightInt;
			int leftId = cc.domainId;
			int rightId = cc.rangeId;
			// indexOf scans the loaded ids linearly, so each correspondence costs time
			// proportional to the loaded side's size.
			pos[0] = objectId[0].indexOf( leftId );
			pos[1] = objectId[1].indexOf( rightId );
			for ( int k = 0; k < Math.min( typeIsNumber[0].length, typeIsNumber[1].length ); k++ )
			{
				// A NULL on either side skips the attribute, leaving sim unchanged, so missing
				// values neither help nor hurt the score.
				if ( (objectNull[0][k].get( pos[0] ) == 1) || (objectNull[1][k].get( pos[1] ) == 1) )
					continue;
				if ( typeIsNumber[0][k] && typeIsNumber[1][k] )
				{
					leftInt = objectNumberValue[0][k].get( pos[0] );
					rightInt = objectNumberValue[1][k].get( pos[1] );
					// Equal values give 1, which also avoids dividing by zero when both are 0.
					// Otherwise, for 80 and 100 the score is 1 - 20/100 = 0.8; for 5 and -5 it is
					// 1 - 10/5 = -1, clamped to 0.
					sim *= (leftInt == rightInt) ? 1 : Math.max( 0, 1 - Math.abs( leftInt - rightInt ) / Math.max( Math.abs( leftInt ), Math.abs( rightInt ) ) );
				}
				else
				{
					String stringLeftObjectValue = objectStringValue[0][k].get( pos[0] ).toUpperCase();
					String stringRightObjectValue = objectStringValue[1][k].get( pos[1] ).toUpperCase();
					switch ( simTypeInt )
					{
						case TRIGRAM:
							sim *= StringSimilarity.computeTrigramSimilarity( stringLeftObjectValue, stringRightObjectValue );
							break;
						case EDITDIST:
							sim *= StringSimilarity.computeEditDistanceSimilarity( stringLeftObjectValue, stringRightObjectValue );
							break;
						case AFFIX:
							sim *= StringSimilarity.computeAffixSimilarity( stringLeftObjectValue, stringRightObjectValue );
							break;
						default:
							break;
					}
				}
			}
			// Because sim is a product, one zero attribute zeroes the pair: scores 0.9 and 0.5
			// give 0.45.
			if ( sim >= threshold )
				result.correspondences.put( new CorrespondenceIds( leftId, rightId ), new CorrespondenceMeta( sim, 1, -1 ) );
		}

		System.out.println( "Matcher.attrMatch2() 3 : " + System.currentTimeMillis() );

		return result;
	}

	/**
	 * Compares only the first attribute of each side, so only attrTrafo[0][0] and attrTrafo[1][0]
	 * are used; n-grams of length 3 and their ids are built once per value and reused across all
	 * pairs.
	 */
	private MappingResultId attrMatch2Trigram( ObjectInstancesId inputObjects, ObjectInstancesId outputObjects, int simTypeInt, float threshold, int top, String[][] attrTrafo )
			throws OperatorExecutionException
	{
		System.out.println( "Matcher.attrMatch2Trigram() 1 : " + System.currentTimeMillis() );

		MappingResultId result = new MappingResultId( inputObjects.ldsId, outputObjects.ldsId );

		int inputSize = inputObjects.size();
		int outputSize = outputObjects.size();
		if ( (inputSize == 0) || (outputSize == 0) )
			return result;

		setComparableObject( inputObjects, attrTrafo[0], 0 );
		setComparableObject( outputObjects, attrTrafo[1], 1 );

		System.out.println( "Matcher.attrMatch2Trigram2() 2 : " + System.currentTimeMillis() );

		// The sizes are reset to the number of loaded rows, since the distinct query may return a
		// different count than the objects passed in.
		inputSize = objectId[0].size();
		outputSize = objectId[1].size();

		float sim;

		String[][] stringLeftnGram = new String[inputSize][];
		String[] stringLeftObjectValue = new String[inputSize];
		int[][] leftnGramId = new int[inputSize][];
		for ( int i = 0; i < inputSize; i++ )
		{
			// A NULL value leaves the string null and no n-grams, so that object is skipped later
			// and gets no correspondences at all.
			if ( objectNull[0][0].get( i ) == 0 )
			{
				stringLeftObjectValue[i] = objectStringValue[0][0].get( i ).toUpperCase();
				stringLeftnGram[i] = StringSimilarity.generateNGrams( stringLeftObjectValue[i], 3 );
				leftnGramId[i] = StringSimilarity.generateNGramId( stringLeftnGram[i] );
			}
			else
				stringLeftObjectValue[i] = null;
		}

		String[][] stringRightnGram = new String[outputSize][];
		String[] stringRightObjectValue = new String[outputSize];
		int[][] rightnGramId = new int[outputSize][];
		for ( int i = 0; i < outputSize; i++ )
		{
			if ( objectNull[1][0].get( i ) == 0 )
			{
				stringRightObjectValue[i] = objectStringValue[1][0].get( i ).toUpperCase();
				stringRightnGram[i] = StringSimilarity.generateNGrams( stringRightObjectValue[i], 3 );
				rightnGramId[i] = StringSimilarity.generateNGramId( stringRightnGram[i] );
			}
			else
				stringRightObjectValue[i] = null;
		}

		for ( int i = 0; i < inputSize; i++ )
		{
			System.out.println( (i + 1) + " of " + inputSize );

			//left value is non-empty
			if ( stringLeftObjectValue[i] != null )
			{
				//result for current object
				MappingResultId tempResult = new MappingResultId( inputObjects.ldsId, outputObjects.ldsId );

				// In top mode the threshold is replaced per input object by topThreshold, since
				// the fixed threshold applies only when top is -1.
				threshold = (top == -1) ? threshold : 1;
				for ( int j = 0; j < outputSize; j++ )
				{
					//right value is non-empty
					if ( stringRightObjectValue[j] != null )
					{
						sim = StringSimilarity.computeNGramSimilarity( stringLeftObjectValue[i], stringRightObjectValue[j], 3, leftnGramId[i], rightnGramId[j] );

						tempResult.correspondences.put( new CorrespondenceIds( objectId[0].get( i ), objectId[1].get( j ) ), new CorrespondenceMeta( sim, 1, -1 ) );
					}
				}
				// Applied to this one input object's candidates, so each input object keeps its
				// own best matches.
				if ( top != -1 )
					threshold = topThreshold( tempResult, top );
				for ( CorrespondenceIds cc : tempResult.correspondences.keySet() )
				{
					if ( tempResult.correspondences.get( cc ).confidence >= threshold )
					{
						result.correspondences.put( cc, tempResult.correspondences.get( cc ) );
					}
				}
			}
		}

		System.out.println( "Matcher.attrMatch2Trigram() 3 : " + System.currentTimeMillis() );

		return result;
	}

	/**
	 * @return the top-th highest confidence of the correspondences (the lowest one if there are fewer), 1 if there are none
	 */
	private float topThreshold( MappingResultId mapResult, int top )
	{
		ArrayList<Float> confidences = new ArrayList<Float>();
		for ( CorrespondenceMeta meta : mapResult.correspondences.values() )
			confidences.add( meta.confidence );
		if ( confidences.isEmpty() )
			return 1;
		// Sorting in descending order puts the top-th highest confidence at index top - 1.
		Collections.sort( confidences, Collections.reverseOrder() );
		return confidences.get( Math.min( top, confidences.size() ) - 1 );
	}

	/**
	 * Scores every input object against every output object, a full cross product, over the common
	 * attributes; a trigram measure on a single attribute goes to the faster path instead.
	 */
	public MappingResultId attrMatch2( ObjectInstancesId inputObjects, ObjectInstancesId outputObjects, int simTypeInt, float threshold, int top, String[][] attrTrafo )
			throws OperatorExecutionException
	{
		/*
		 * a single trigram attribute is matched with precomputed n-grams
		 */
		if ( (simTypeInt == TRIGRAM) && (attrTrafo[0].length == 1) )
			return attrMatch2Trigram( inputObjects, outputObjects, simTypeInt, threshold, top, attrTrafo );

		System.out.println( "Matcher.attrMatch2() 1 : " + System.currentTimeMillis() );

		MappingResultId result = new MappingResultId( inputObjects.ldsId, outputObjects.ldsId );

		int inputSize = inputObjects.size();
		int outputSize = outputObjects.size();
		if ( (inputSize == 0) || (outputSize == 0) )
			return result;

		setComparableObject( inputObjects, attrTrafo[0], 0 );
		setComparableObject( outputObjects, attrTrafo[1], 1 );

		System.out.println( "Matcher.attrMatch2() 2 : " + System.currentTimeMillis() );

		// The row arrays are indexed by loop position, so the loaded row counts must equal the
		// object counts passed in; otherwise ids and values would not line up.
		if ( (inputSize != objectId[0].size()) || (outputSize != objectId[1].size()) )
			throw new OperatorExecutionException( "OperatorExecutionException: operator attrMatch2. Different number of objects (db vs. param)!" );

		float leftInt, rightInt;
		float sim;
		String stringLeftObjectValue;
		String stringRightObjectValue;
		for ( int i = 0; i < inputSize; i++ )
		{
			System.out.println( (i + 1) + " of " + inputSize );

			//result for current object
			MappingResultId tempResult = new MappingResultId( inputObjects.ldsId, outputObjects.ldsId );

			// The fixed threshold is used only when top is -1; otherwise it is recomputed for each
			// input object after all of its pairs are scored.
			threshold = (top == -1) ? threshold : 1;
			for ( int j = 0; j < outputSize; j++ )
			{
				//overall similarity
				sim = 1;

				for ( int k = 0; k < Math.min( typeIsNumber[0].length, typeIsNumber[1].length ); k++ )
				{
					// As with the correspondence variant, a NULL on either side leaves that
					// attribute out of the product rather than lowering the score.
					if ( (objectNull[0][k].get( i ) == 1) || (objectNull[1][k].get( j ) == 1) )
						continue;
					if ( typeIsNumber[0][k] && typeIsNumber[1][k] )
					{
						leftInt = objectNumberValue[0][k].get( i );
						rightInt = objectNumberValue[1][k].get( j );
						sim *= (leftInt == rightInt) ? 1 : Math.max( 0, 1 - Math.abs( leftInt - rightInt ) / Math.max( Math.abs( leftInt ), Math.abs( rightInt ) ) );
					}
					else
					{
						stringLeftObjectValue = objectStringValue[0][k].get( i ).toUpperCase();
						stringRightObjectValue = objectStringValue[1][k].get( j ).toUpperCase();
						switch ( simTypeInt )
						{
							case TRIGRAM:
								sim *= StringSimilarity.computeTrigramSimilarity( stringLeftObjectValue, stringRightObjectValue );
								break;
							case EDITDIST:
								sim *= StringSimilarity.computeEditDistanceSimilarity( stringLeftObjectValue, stringRightObjectValue );
								break;
							case AFFIX:
								sim *= StringSimilarity.computeAffixSimilarity( stringLeftObjectValue, stringRightObjectValue );
								break;
							default:
								break;
						}
					}
				}

				// Every pair goes into the per-object map, even with sim 0, so topThreshold ranks
				// over all output objects.
				tempResult.correspondences.put( new CorrespondenceIds( objectId[0].get( i ), objectId[1].get( j ) ), new CorrespondenceMeta( sim, 1, -1 ) );
			}
			// Passing pairs are copied into the overall result, which therefore holds at most top
			// pairs per input object apart from ties.
			if ( top != -1 )
				threshold = topThreshold( tempResult, top );
			for ( CorrespondenceIds cc : tempResult.correspondences.keySet() )
			{
				if ( tempResult.correspondences.get( cc ).confidence >= threshold )
				{
					result.correspondences.put( cc, tempResult.correspondences.get( cc ) );
				}
			}
		}

		System.out.println( "Matcher.attrMatch2() 3 : " + System.currentTimeMillis() );

		return result;
	}

}
