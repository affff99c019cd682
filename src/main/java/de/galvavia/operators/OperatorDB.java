/*
 * Moves mapping data between the main tables and the op_mapresult working table, and builds SQL
 * text that reads from it. The store methods each clear and refill one shared prepared insert,
 * then run it as a batch. They stage plain object ids, correspondences or same-group members as
 * rows tagged with a flag value, optionally after truncating the table. buildQuery and
 * buildMultipleQueries turn bracketed or braced attribute references into select expressions and
 * left outer joins from op_mapresult to attribute or attribute_fused. The generated SQL therefore
 * only sees rows a store method has already written. createQueryTable pivots the attributes of
 * flagged aggregated objects into a per-flag memory table, and the load and delete methods work
 * directly on object, mapresult and attribute.
 */
package de.galvavia.operators;

import de.galvavia.exception.CacheExecutionException;
import de.galvavia.exception.OperatorExecutionException;
import de.galvavia.exception.UnknownMappingException;
import de.galvavia.exception.UnknownSourceException;
import de.galvavia.exception.WrongTypeException;
import de.galvavia.mapping.CacheDB;
import de.galvavia.mapping.Mapping;
import de.galvavia.mapping.MappingHandler;
import de.galvavia.model.AggregatedMappingResultId;
import de.galvavia.model.AggregatedObjectsId;
import de.galvavia.model.CorrespondenceIds;
import de.galvavia.model.CorrespondenceMeta;
import de.galvavia.model.MappingResultId;
import de.galvavia.model.ObjectInstancesId;
import de.galvavia.repository.ExecutionPlanner;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.IntArray;
import de.galvavia.utils.array.StringArray;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the handler, cache, mapping handler and planner given at construction, plus one prepared
 * insert that every store method shares, so two store calls must not interleave on the same
 * instance.
 */
public class OperatorDB {
	
	
	/**
	 * Taken from the cache rather than passed in, so this class and the cache issue SQL through
	 * the same handler.
	 */
	private DatabaseHandler dbHandler;
	public CacheDB cache;
	protected MappingHandler mapHandler;
	protected ExecutionPlanner execPlanner;
	
	/**
	 * Prepared once in the constructor and reused by every store method; its batch holds both row
	 * inserts and plain SQL strings such as truncate and update.
	 */
	private PreparedStatement prepSQLStoreMappingResult;
	

	public OperatorDB( CacheDB cache, MappingHandler mapHandler, ExecutionPlanner execPlanner ) throws CacheExecutionException {
		this.cache = cache;
		this.dbHandler = cache.dbHandler;
		this.mapHandler = mapHandler;
		this.execPlanner = execPlanner;

		try {
			// The sixteen placeholders follow the column order: input object, same id, lds id and
			// confidence, then the same four for output, then confidence, occurrence, flag,
			// mapresult id and the four JD values. Every store method sets all sixteen before each
			// addBatch.
			prepSQLStoreMappingResult = dbHandler.prepareStatement( "insert into op_mapresult"
			+" (opmr_inputobjectid_fk, opmr_inputsameid_fk, opmr_inputldsid_fk, opmr_inputconfidence, "
			+ "opmr_outputobjectid_fk, opmr_outputsameid_fk, opmr_outputldsid_fk, opmr_outputconfidence, "
			+ "opmr_confidence, opmr_occurence, opmr_flag, opmr_mapresultid_fk, "
			+ "opmr_jd00, opmr_jd01, opmr_jd10, opmr_jd11)"
			+" values"
			+" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
			);
		} catch (SQLException sqe) {
			throw new CacheExecutionException("CacheExecutionException: Could not initialize OperatorDB!\n"+sqe.toString() );
		}
		
	}
	
	
	
	
	/**
	 * Rebuilds table op_query<flag> (flag 2 gives op_query2) with one varchar column per distinct
	 * datasource and attribute name found on aggregated objects carrying that flag, and one row
	 * per same group. Statements are only collected while reading, and run together at the end, so
	 * a failing select leaves the old table untouched.
	 */
	protected void createQueryTable( int flag, int objecttypeId ) throws OperatorExecutionException {
		StringArray      sql = new StringArray();
		StringBuffer sqlStmt = new StringBuffer();
		ResultSet result;
		int                  lastSame;
		StringArray          attrNames = null;
		StringArray          attrValues = null;
		
		String tableName = "op_query"+flag; 
	
		try {
			sql.add( "DROP TABLE IF EXISTS "+tableName );
			
			sqlStmt.append( "CREATE TABLE "+tableName+" (op_samegroup int" );
			// Column names use ds_name here, while the inserts below use cache.datasources indexed
			// by lds id, so both must yield the same text for each insert to hit an existing
			// column.
			result = dbHandler.executeSelect( "select distinct ds_name, attr_name from op_aggregatedobject join object on (opao_objectid_fk = obj_id) join lds on (obj_ldsid_fk = lds_id) join datasource on (lds_datasourceid_fk = ds_id) join attribute on (obj_id = attr_objectid_fk) where opao_flag = "+flag+" order by lds_id, attr_name" );
			while ( result.next() ) {
				sqlStmt.append( ", " );
				sqlStmt.append( result.getString(1) );
				sqlStmt.append( "_" );
				sqlStmt.append( result.getString(2) );
				sqlStmt.append( " varchar(100)" );
			}//while
			dbHandler.closeStatement( result );
			// The closing clause makes it an in-memory MySQL table with latin1 columns.
			sqlStmt.append( ") ENGINE=MEMORY DEFAULT CHARSET=latin1;" );
			sql.add( sqlStmt.toString() );
			
			// -1 marks that no group has been read yet, so the first change of group id flushes
			// nothing.
			lastSame  = -1;
			// Rows are sorted by same group so each group's rows are contiguous; the loop collects
			// one group's names and values and emits an insert whenever the group id changes.
			result = dbHandler.executeSelect( "select distinct obj_id, opao_samegroup, lds_id, obj_attributeidvalue, attr_name, attr_value from op_aggregatedobject join object on (opao_objectid_fk = obj_id) join lds on (obj_ldsid_fk = lds_id) join attribute on (obj_id = attr_objectid_fk) where opao_flag = "+flag+" order by opao_samegroup" );
			while (true) {
				// The end of the rows is detected before any column is read, so the pending group
				// is flushed and the loop breaks without touching the exhausted result set.
				boolean last = !result.next();
				// insert the last same-group
				if ( last || (result.getInt(2) != lastSame) ) {
					if ( ( lastSame != -1 ) && ( attrNames.size() > 0) ) {
						sqlStmt = new StringBuffer( "insert into "+tableName+" (op_samegroup" );
						// all attribute names
						for ( int att = 0; att < attrNames.size(); att++ ) {
							sqlStmt.append( "," );
							sqlStmt.append( attrNames.get(att) );
						}
						sqlStmt.append( ") values (" );
						sqlStmt.append( lastSame );
						// all attribute values
						for ( int att = 0; att < attrValues.size(); att++ ) {
							sqlStmt.append( ",'" );
							// Single quotes are doubled so values containing them stay inside the
							// SQL string literal.
							sqlStmt.append( attrValues.get(att).replaceAll("'","''") );
							sqlStmt.append( "'" );
						}
						sqlStmt.append( ")" );
						sql.add( sqlStmt.toString() );
					}
					if ( last ) break;
					
					lastSame = result.getInt(2);
					attrNames  = new StringArray();
					attrValues = new StringArray();
				}// different same group
				// Only the first value per column name within a group is kept. If a group has two
				// rows for the same source and attribute, the second is dropped, which keeps each
				// insert's column list free of duplicates.
				if ( !attrNames.contains( cache.datasources[result.getInt(3)] + "_"+result.getString(5) ) ) {
					attrNames.add( cache.datasources[result.getInt(3)] + "_"+result.getString(5) );
					attrValues.add( result.getString(6) );
				}//attribute not contained
			}//while more results
			dbHandler.closeStatement( result );
			
			// and now execute the CREATE and INSERT statements
			dbHandler.executeDml( sql.getArray() );
		} catch ( SQLException sqe ) {
			throw new OperatorExecutionException("OperatorExecutionException: Could not create temporary query table.\n"+sqe.toString());
		}
	}
	
	
	/**
	 * Uses the one variable id for all three fused-join cases and keeps aggregate wrapping on.
	 */
	protected String[] buildQuery( String scriptQuery, String defaultPrefix, boolean joinObjects, String[] aggrObjectType, int attrVarId ) throws OperatorExecutionException, UnknownSourceException {
		return buildQuery( scriptQuery, defaultPrefix, joinObjects, aggrObjectType, attrVarId, attrVarId, attrVarId, false );
	}
	
	
	protected String[] buildQuery( String scriptQuery, String defaultPrefix, boolean joinObjects, String[] aggrObjectType, int attrVarId, int attrDomainVarId, int attrRangeVarId, boolean queryMRasAMR ) throws OperatorExecutionException, UnknownSourceException  {
		// Starts with an empty attribute list, so every reference in the script gets a new join
		// index.
		return buildQuery( scriptQuery, defaultPrefix, joinObjects, aggrObjectType, attrVarId, attrDomainVarId, attrRangeVarId, queryMRasAMR, new StringArray() );
	}
		
	
	/**
	 * Rewrites a script such as "select [domain.title], [_confidence]" into select text plus a
	 * join clause, returned as {join, select}. Each new reference is appended to attributes, and
	 * the lists lds and fused record, at the same index, its restricting lds id (-1 for none) and
	 * whether it reads fused values (1) or plain ones (0). The index becomes the alias a_<index>,
	 * shared by select and join, so a reference written twice gets a single join.
	 */
	protected String[] buildQuery( String scriptQuery, String defaultPrefix, boolean joinObjects, String[] aggrObjectType, int attrVarId, int attrDomainVarId, int attrRangeVarId, boolean queryMRasAMR, StringArray attributes ) throws OperatorExecutionException, UnknownSourceException {
		IntArray lds              = new IntArray();
		IntArray fused            = new IntArray();
		int currLds, currFused;
		
		currFused = 0;
		// Splitting on either bracket leaves literal text at even positions and references at odd
		// ones. For example "x[a]y" gives {"x","a","y"}, and a script starting with a bracket
		// gives an empty first element, so the pairing still holds.
		String[] attr = scriptQuery.split( "(\\[|\\])" ); // split on square brackets
		
		String sqlQuery = attr[0];
		for ( int pos = 1; pos < attr.length; pos+=2 ) { // always every second one
			
			int attrIndex = attributes.indexOf( attr[pos], true ); // the join of this occurrence
			if ( !attributes.contains( attr[pos] ) ) { // only if the attribute is not yet known!
				currLds   = -1;
				currFused = 0;
				
				// With prefix "domain", the reference "title" becomes "domain.title"; underscore
				// names are op_mapresult columns and stay unprefixed.
				if ( (defaultPrefix != null) && !attr[pos].startsWith("_") ) 
					attr[pos] = defaultPrefix + "." + attr[pos];
				
				// domain.datasource.attribute :: 3 | domain.attribute :: 2 | _attribute :: 1 
				String[] point = attr[pos].split( "\\." );
				
				// only attributes starting with an underscore or with prefix domain. or range. are allowed
				if ( aggrObjectType == null ) {
					switch ( point.length ) {
						case 1: if ( !attr[pos].startsWith("_") ) throw new OperatorExecutionException("Wrong attribute name "+attr[pos]);
							    break;
						case 2: if ( attr[pos].startsWith("domain.") || attr[pos].startsWith("range.") ) 
								{
									;
								} else
									throw new OperatorExecutionException("Ambiguous attribute name "+attr[pos]);
							break;
						default: throw new OperatorExecutionException("Wrong attribute name "+attr[pos]);
					}//switch number of points			
				} else {
					// two parts refer to fused attributes, three parts need the attribute name modified
					switch ( point.length ) {
						case 1: if ( !attr[pos].startsWith("_") ) throw new OperatorExecutionException("Wrong attribute name "+attr[pos]);
							    break;
						case 2: if ( attr[pos].startsWith("domain.") || attr[pos].startsWith("range.") ) 
								{
									currFused = 1;
								} else
									throw new OperatorExecutionException("Ambiguous attribute name "+attr[pos]);
							break;
						case 3: if ( attr[pos].startsWith("domain.") || attr[pos].startsWith("range.") ) 
								{
									// The lds is resolved against the domain object type (index 0)
									// or the range object type (index 1); an unknown source
									// surfaces as UnknownSourceException.
									currLds = cache.getLdsId( aggrObjectType[point[0].equalsIgnoreCase("domain")?0:1], point[1] );
									// redefine attribute string by removing datasource (at index 1)
									attr[pos] = point[0]+"."+point[2];
								} else
									throw new OperatorExecutionException("Ambiguous attribute name "+attr[pos]);
							break;
						default: throw new OperatorExecutionException("Wrong attribute name "+attr[pos]);																				
					}//switch number of points
				}// splitting the different cases
				
				// store lds id and attribute name in the attribute-LDS mapping for retaining the correct associations 
				attributes.add( attr[pos] );
				attrIndex = attributes.size() - 1; // a source-qualified name gets its own join
				lds.add( currLds );
				fused.add( currFused );
			} else {
				currFused = fused.get( attrIndex ); // a known attribute keeps its kind
			}//if not yet know
			
			
			// Underscore names become op_mapresult columns, so "_confidence" gives
			// opmr_confidence. Attribute names become a_<index>.attr_value. In aggregated mode
			// these are wrapped in max() and min() unless queryMRasAMR asks for raw per-row
			// values.
			if ( currFused == 0 ) {
				if ( attr[pos].startsWith("_") ) {
					if ( aggrObjectType == null ) 
						sqlQuery += " opmr"+attr[pos]+" ";
					else
						sqlQuery += " max(opmr"+attr[pos]+") ";
				} else {
					if ( aggrObjectType == null || queryMRasAMR )
						sqlQuery += " a_"+attrIndex+".attr_value ";
					else
						sqlQuery += " min(a_"+attrIndex+".attr_value) ";
				}//if starts with domain.
			} else {
				if ( queryMRasAMR )
					sqlQuery += " a_"+attrIndex+".attr_value ";
				else
					sqlQuery += " min(a_"+attrIndex+".attr_value) ";
			}//fused attribute
			
			// Appends the literal text that followed the reference, if any.
			if ( pos+1<attr.length ) sqlQuery += attr[pos+1];
		}//for query script
		
		
		StringBuffer join = new StringBuffer();
		// With joinObjects every flag-0 row is paired with every flag-1 row; domain references
		// then read from the left copy and range references from the right copy.
		if ( joinObjects ) 
			join.append( " from op_mapresult as leftobject join op_mapresult as rightobject on (leftobject.opmr_flag=0 and rightobject.opmr_flag=1) " );
		else
			join.append( " from op_mapresult  " );
		
		for ( int pos = 0; pos < attributes.size(); pos++ ) {
			// no join for attributes starting with an underscore and for the confidences
			if ( ( attributes.get(pos).startsWith("_") ) || ( attributes.get(pos).equalsIgnoreCase("domain._confidence") ) || ( attributes.get(pos).equalsIgnoreCase("range._confidence") ) ) continue;

			// Plain attributes join by object id and attribute name, and fused ones by same-group
			// id, variable id and name. Domain references take attrDomainVarId, range references
			// take attrRangeVarId, and any other name takes attrVarId.
			if ( fused.get(pos) == 0 )
				join.append( " left outer join attribute " );
			else
				join.append( " left outer join attribute_fused " );
			join.append( "a_"+(pos) );
			if ( joinObjects )
				join.append( " on ("+(attributes.get(pos).startsWith( "domain." )?"leftobject.opmr_input":"rightobject.opmr_input") );
			else
				join.append( " on (opmr_"+(attributes.get(pos).startsWith( "domain." )?"input":"output") );
			
			if ( fused.get(pos) == 0 ) 
				join.append( "objectid_fk = a_"+pos+".attr_objectid_fk and a_"+pos+".attr_name = '" );
			else {
				join.append( "sameid_fk = a_"+pos+".attr_sameid_fk and a_"+pos+".attr_varid_fk = " );
				if ( attributes.get(pos).startsWith( "domain." ) )
					join.append( attrDomainVarId );
				else if ( attributes.get(pos).startsWith( "range." ) )
					join.append( attrRangeVarId );
				else
					join.append( attrVarId );
				join.append( " and a_"+pos+".attr_name = '" );
		
			}//if simple attribute
			// Strips the prefix by length: "domain." is 7 characters and "range." is 6, so
			// "range.name" gives 'name'. Any name not starting with "domain." loses its first 6
			// characters.
			join.append( (attributes.get(pos).startsWith("domain.")?(attributes.get(pos).substring(7)):(attributes.get(pos).substring(6))) );
			join.append( "' " );
				
			// append second predicate, if LDS is indicated
			if ( lds.get( pos ) != -1 ) {
				if ( joinObjects )
					join.append( " and "+(attributes.get(pos).startsWith( "domain." )?"leftobject.opmr_input":"rightobject.opmr_input") );
				else
					join.append( " and opmr_"+(attributes.get(pos).startsWith( "domain." )?"input":"output") );
				join.append( "ldsid_fk = "+lds.get(pos) );
			}
			join.append( " )" );
		}//for attributes
	
		// The join text comes first and the rewritten select text second; callers combine the two
		// in that order.
		String[] result = new String[2];
		result[0] = join.toString();
		result[1] = sqlQuery;
		
		return result;
	}// buildQuery()
	
	
	
	/**
	 * Stages the query objects as flag-0 rows after truncating op_mapresult, then builds one
	 * string per input object from a pattern such as "q={title}". Braces split it, and literal
	 * text and attribute values are chained in nested concat calls, e.g.
	 * concat(concat('',"q="),a_1.attr_value). The result maps each object id to its string.
	 */
	public HashMap<Integer,String> buildMultipleQueries( ObjectInstancesId queryObjects, String queryPattern ) throws SQLException {
		// store the ids to query!
		this.storeObjectInstances( queryObjects, 0, true );
		
		String[] attr = queryPattern.split( "(\\{|\\})" ); // split on curly brackets
		
		StringBuffer querySelect = new StringBuffer( "''" );
		StringBuffer queryJoin   = new StringBuffer( " from op_mapresult" );

		for ( int pos = 0; pos < attr.length; pos++ ) {
			// Each piece wraps the expression built so far, so the nesting depth equals the number
			// of pieces and their order is kept.
			querySelect.insert(0,"concat(");
			querySelect.append(",");
			if ( pos % 2 == 0 ) {
				// even positions are literal text
				querySelect.append( "\"" + attr[pos] + "\"" );
			} else {
				// append attribute value to select clause
				querySelect.append( "a_"+pos+".attr_value" );
				// The alias uses the piece position, so the first attribute of "q={title}"
				// (position 1) joins as a_1.
				queryJoin.append( " left outer join attribute a_"+pos );
				queryJoin.append( " on (opmr_inputobjectid_fk = a_"+pos+".attr_objectid_fk " + 
				                  "and a_"+pos+".attr_name = '"+attr[pos]+"')" 
								);
			} // if
			querySelect.append(")");
		}
			
		HashMap<Integer,String> result = new HashMap<Integer,String>();
		querySelect.insert( 0, "select opmr_inputobjectid_fk, ");
		querySelect.append(queryJoin);
		ResultSet sqlResult = dbHandler.executeSelect( querySelect.toString() ); 
		
		while ( sqlResult.next() ) {
			// Under MySQL concat, a missing attribute makes the whole string NULL. wasNull refers
			// to this column, so such objects are left out, and an object with several values for
			// one attribute keeps only the last row read.
			String query = sqlResult.getString(2);
			if ( !sqlResult.wasNull() ) {
				result.put( sqlResult.getInt(1), query );
			}
		}//while
		dbHandler.closeStatement( sqlResult );

		return result;
	}//buildMultipleQueries()
	

	/**
	 * Resolves the lds id from object type and source, then reads every object id in that lds with
	 * a constant 1 as the second column, letting the cache build the instance set. An unknown
	 * source propagates as UnknownSourceException, and SQL errors become
	 * OperatorExecutionException.
	 */
	public ObjectInstancesId loadObjectInstances(String objecttype, String datasource) throws UnknownSourceException, OperatorExecutionException {
		int 	   ldsId = cache.getLdsId(objecttype, datasource);
		ResultSet sqlResult;
		
		String sql = new String();
		try {
			sql = "SELECT obj_id, 1 from object where obj_ldsid_fk =" + ldsId;
			sqlResult = dbHandler.executeSelect( sql );
			ObjectInstancesId result = cache.convertResultsetToObjectInstancesId( sqlResult, ldsId );
			sqlResult.close();
			return result;
			
		} catch (SQLException sqe) {
			throw new OperatorExecutionException("Could not load LDS " + objecttype + "@" + datasource );
		} 
	}//loadObjects	
	
	
	
	/**
	 * Loads the stored correspondences of a named mapping, skipping rows without a right object or
	 * confidence. Rows must carry the mapping's parameter string, and a mapping without one
	 * matches only rows whose mr_param is null. The columns left, right, confidence, constant 1
	 * and mapping id are converted by the cache using the mapping's input and output lds ids.
	 */
	public MappingResultId loadMappingResult(String mapName) throws OperatorExecutionException, UnknownMappingException {
		Mapping   mapping = mapHandler.getMapping( mapName );
		ResultSet sqlResult;
		
		try {
			StringBuffer sql = new StringBuffer();
			sql.append( "SELECT mr_leftobjectid_fk, mr_rightobjectid_fk, mr_confidence, 1, mr_mappingid_fk from mapresult where not (mr_rightobjectid_fk is null) and mr_confidence is not null ");

			sql.append( "and mr_mappingid_fk ="+mapping.mappingId );
			if( mapping.mapDescr.paramString == null ){
				sql.append( " and mr_param is null" );
			} else {
				sql.append( " and mr_param = \"" + mapping.mapDescr.paramString + "\"" );
			}
			
			sqlResult = dbHandler.executeSelect( sql.toString() );			
			MappingResultId result = cache.convertResultsetToMappingResultId( sqlResult, mapping.inputLDSId, mapping.outputLDSId );
			sqlResult.close();
			return result;
			
		} catch (SQLException sqe) {
			throw new OperatorExecutionException("Could not load mapping result  " + mapName );
		} 
	}//loadMapping
	
	
	/**
	 * A null object set deletes every stored row of the mapping. Otherwise the objects must belong
	 * to the mapping's input lds, checked before any SQL runs, and only rows whose left object is
	 * among them are deleted.
	 */
	public void deleteMappingResult(ObjectInstancesId objects, String mapName) throws UnknownMappingException, WrongTypeException, OperatorExecutionException { 
		Mapping mapping = this.mapHandler.getMapping( mapName );
		
		try {
			StringBuffer sql = new StringBuffer(); 
			sql.append("delete from mapresult where mr_mappingid_fk = ");
			sql.append(mapping.mappingId);
			
			if (objects != null) {
				if (mapping.inputLDSId != objects.ldsId) {
					throw new WrongTypeException("Operator deleteMapResult: Incompatible lds ("+
							this.cache.objecttypes[objects.ldsId]+"@"+this.cache.datasources[objects.ldsId]+
							" vs. " + this.cache.objecttypes[mapping.inputLDSId]+"@"+this.cache.datasources[mapping.inputLDSId]+")");
				}//if input lds does not match 
				sql.append( " and mr_leftobjectid_fk in (" );
				sql.append( objects.getIdList() );
				sql.append( ")" );
			}//if objects != null
			
			dbHandler.executeDml( sql.toString() );
		} catch (SQLException sqe) {
			throw new OperatorExecutionException("Could not delete mapping result  " + mapName );
		}//try-catch
	}//deleteMappingResult
	
	
	/**
	 * Removes attribute rows of the given objects, always sparing the lds's id attribute. A null
	 * name removes all other attributes; passing the id attribute's own name therefore deletes
	 * nothing.
	 */
	public void deleteAttributes(ObjectInstancesId objects, String attrName) throws OperatorExecutionException { 
		String idAttribute = this.cache.ldsDescription[objects.ldsId].getIdAttribute();
		
		try {
			StringBuffer sql = new StringBuffer(); 
			sql.append( "delete from attribute where attr_objectid_fk in (" );
			sql.append(objects.getIdList());
			sql.append( ") and attr_name != '" );
			sql.append( idAttribute );
			sql.append("'" );
			// Delete only specific attribute?
			if ( null != attrName ) {
				// The name is escaped here, unlike the id attribute above.
				sql.append( " and attr_name = '"+ attrName.replace("'","''") +"'" );
			}//if attrName specified
			
			dbHandler.executeDml( sql.toString() );
		} catch (SQLException sqe) {
			throw new OperatorExecutionException("Could not delete attributes");
		}//try-catch
	}//deleteAttributes

	
	
	/**
	 * Writes each object id as an input row with confidence 1, null output columns and the given
	 * flag. Positions count from 0, from is inclusive and to is exclusive; to = -1 lifts the upper
	 * bound. With ten ids, from 2 and to 5 store positions 2, 3 and 4.
	 */
	protected void storeObjectInstances( ObjectInstancesId objects, int flag, boolean truncate, int from, int to ) throws SQLException {
		// Clearing first discards entries left by an earlier call that failed before executing,
		// and putting truncate first in the batch makes it run before the inserts.
		prepSQLStoreMappingResult.clearBatch();
		if ( truncate ) prepSQLStoreMappingResult.addBatch( "truncate table op_mapresult" );
		
		int count = -1;
		for ( int id : objects.objects ) {
			count++;
			if ( count < from ) continue;
			if ( (to > -1) && (count >= to) ) break;
			
			prepSQLStoreMappingResult.setInt( 1, id );
			prepSQLStoreMappingResult.setNull( 2, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setNull( 3, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setFloat( 4, (float) 1.0 );
			
			prepSQLStoreMappingResult.setNull( 5, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setNull( 6, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setNull( 7, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setNull( 8, java.sql.Types.FLOAT );
			
			prepSQLStoreMappingResult.setNull( 9, java.sql.Types.FLOAT );
			prepSQLStoreMappingResult.setNull( 10, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setInt( 11, flag );
			prepSQLStoreMappingResult.setNull( 12, java.sql.Types.INTEGER ); 
			prepSQLStoreMappingResult.setNull( 13, java.sql.Types.FLOAT ); // JD 00
			prepSQLStoreMappingResult.setNull( 14, java.sql.Types.FLOAT ); // JD 01
			prepSQLStoreMappingResult.setNull( 15, java.sql.Types.FLOAT ); // JD 10
			prepSQLStoreMappingResult.setNull( 16, java.sql.Types.FLOAT ); // JD 11

			prepSQLStoreMappingResult.addBatch();
		}//for
		// All rows and the optional truncate go out in a single batch.
		prepSQLStoreMappingResult.executeBatch();
	}//storeObjectInstances()

	
	/**
	 * Stores the whole object list with no position limits.
	 */
	protected void storeObjectInstances( ObjectInstancesId objects, int flag, boolean truncate ) throws SQLException {
		storeObjectInstances( objects, flag, truncate, -1, -1 );
	}//storeObjectInstances()
	
	
	/**
	 * Writes one row per correspondence, with the domain id as input and the range id as output,
	 * both side confidences set to 1. Confidence, occurrence and mapping id come from its
	 * metadata, and the JD columns are filled only when setJD first computes them on the result.
	 * Rows are sent in chunks during the loop and the rest at the end.
	 */
	protected void storeMappingResult( MappingResultId mapResult, int flag, boolean truncate, boolean setJD, boolean setNoOfMatches, boolean setTop ) throws SQLException {
		Iterator<CorrespondenceIds> corresIterator;
		CorrespondenceIds ids; 
		CorrespondenceMeta meta; 
		int count      = 0;
		int batchSize = 10000;
		
		prepSQLStoreMappingResult.clearBatch();
		if ( truncate ) prepSQLStoreMappingResult.addBatch( "truncate table op_mapresult" );
		if ( setJD ) mapResult.computeJointDistribution();
		
		corresIterator = mapResult.correspondences.keySet().iterator();
		while ( corresIterator.hasNext() ) {
			ids = corresIterator.next();
			meta = mapResult.correspondences.get(ids);
			
			prepSQLStoreMappingResult.setInt( 1, ids.domainId );
			prepSQLStoreMappingResult.setNull( 2, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setNull( 3, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setFloat( 4, (float) 1.0 );
			
			prepSQLStoreMappingResult.setInt( 5, ids.rangeId );
			prepSQLStoreMappingResult.setNull( 6, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setNull( 7, java.sql.Types.INTEGER );
			prepSQLStoreMappingResult.setFloat( 8, (float) 1.0 );
			
			prepSQLStoreMappingResult.setFloat( 9, meta.confidence );
			prepSQLStoreMappingResult.setInt( 10, meta.occurrence );
			prepSQLStoreMappingResult.setInt( 11, flag );
			prepSQLStoreMappingResult.setInt( 12, meta.mapId ); 

			if ( setJD ) {
				prepSQLStoreMappingResult.setFloat( 13, meta.JD00 ); 
				prepSQLStoreMappingResult.setFloat( 14, meta.JD01 ); 
				prepSQLStoreMappingResult.setFloat( 15, meta.JD10 ); 
				prepSQLStoreMappingResult.setFloat( 16, meta.JD11 ); 
			} else {
				prepSQLStoreMappingResult.setNull( 13, java.sql.Types.FLOAT ); // JD 00
				prepSQLStoreMappingResult.setNull( 14, java.sql.Types.FLOAT ); // JD 01
				prepSQLStoreMappingResult.setNull( 15, java.sql.Types.FLOAT ); // JD 10
				prepSQLStoreMappingResult.setNull( 16, java.sql.Types.FLOAT ); // JD 11
			}
			prepSQLStoreMappingResult.addBatch();
		
			count++;
			// The count is taken after adding, so the first send happens after 9999 rows and
			// prints "/0\"; later sends come every 10000 rows, printing "/1\", "/2\" and so on.
			if (count % batchSize == batchSize - 1) {
					System.out.print('/'+(((Integer) (count / batchSize)).toString()));
					prepSQLStoreMappingResult.executeBatch();
					prepSQLStoreMappingResult.clearBatch();
					System.out.print('\\');
			}//if		
		}//while iterator

		// also set the noofmatches and top markers if requested
		if ( setNoOfMatches ) {
			prepSQLStoreMappingResult.addBatch( "update op_mapresult A, ( select opmr_inputobjectid_fk, count(*) as m from op_mapresult group by opmr_inputobjectid_fk ) as temptable set A.opmr_noofmatches = temptable.m where A.opmr_inputobjectid_fk = temptable.opmr_inputobjectid_fk" );
		}
		if ( setTop ) {
			// Rank is 1 plus the number of rows for the same input with a strictly higher
			// confidence, so confidences 0.9, 0.7 and 0.7 rank 1, 2 and 2.
			prepSQLStoreMappingResult.addBatch( "update op_mapresult A, ( select opmr_id, ( select 1+count(opmr_id) from op_mapresult B where C.opmr_inputobjectid_fk =  B.opmr_inputobjectid_fk and C.opmr_confidence < B.opmr_confidence ) as t from op_mapresult C ) as temptable set A.opmr_top = temptable.t where A.opmr_id = temptable.opmr_id" );
		}
		
		prepSQLStoreMappingResult.executeBatch();
	}//storeMappingResult()
	
	
	/**
	 * Writes one input row per member object of each same group, carrying the group id and the
	 * object's lds id. Every member needs an object2LDS entry, otherwise intValue throws
	 * NullPointerException. The timestamps printed before and after show how long the single batch
	 * takes.
	 */
	protected void storeAggregatedObjects( AggregatedObjectsId objects, int flag, boolean truncate ) throws SQLException {
		prepSQLStoreMappingResult.clearBatch();
		if ( truncate ) prepSQLStoreMappingResult.addBatch( "truncate table op_mapresult" );
		
		for ( int sameId : objects.same2Object.keySet() ) {
			for ( int objectId : objects.same2Object.get(sameId)) {
				prepSQLStoreMappingResult.setInt( 1, objectId );
				prepSQLStoreMappingResult.setInt( 2, sameId );
				prepSQLStoreMappingResult.setInt( 3, objects.object2LDS.get(objectId).intValue() );
				prepSQLStoreMappingResult.setFloat( 4, (float) 1.0 );
				
				prepSQLStoreMappingResult.setNull( 5, java.sql.Types.INTEGER );
				prepSQLStoreMappingResult.setNull( 6, java.sql.Types.INTEGER );
				prepSQLStoreMappingResult.setNull( 7, java.sql.Types.INTEGER );
				prepSQLStoreMappingResult.setNull( 8, java.sql.Types.FLOAT );
				
				prepSQLStoreMappingResult.setNull( 9, java.sql.Types.FLOAT );
				prepSQLStoreMappingResult.setNull( 10, java.sql.Types.INTEGER );
				prepSQLStoreMappingResult.setInt( 11, flag );
				prepSQLStoreMappingResult.setNull( 12, java.sql.Types.INTEGER ); 
				prepSQLStoreMappingResult.setNull( 13, java.sql.Types.FLOAT ); // JD 00
				prepSQLStoreMappingResult.setNull( 14, java.sql.Types.FLOAT ); // JD 01
				prepSQLStoreMappingResult.setNull( 15, java.sql.Types.FLOAT ); // JD 10
				prepSQLStoreMappingResult.setNull( 16, java.sql.Types.FLOAT ); // JD 11

				prepSQLStoreMappingResult.addBatch();
			}//for
		}//for
		System.out.println(System.currentTimeMillis());
		prepSQLStoreMappingResult.executeBatch();
		System.out.println(System.currentTimeMillis());
	}
		
	
	
	/**
	 * Expands each correspondence between two same groups into rows for every pair of member
	 * objects, so groups of 2 and 3 members give 6 rows sharing one confidence, occurrence and JD
	 * values. sameOnly stops after the first pair, giving one row per correspondence from the
	 * first member of each group in set order. Every row gets mapresult id 1, and all rows go in
	 * one batch.
	 */
	protected void storeAggregatedMappingResult( AggregatedMappingResultId aggMapResult, int flag, boolean truncate, boolean sameOnly, boolean setJD, boolean setNoOfMatches, boolean setTop ) throws SQLException {
		Iterator<CorrespondenceIds> corresIterator;
		CorrespondenceIds ids; 
		CorrespondenceMeta meta; 
		int count  = 0;
		int countO = 0;
		
		prepSQLStoreMappingResult.clearBatch();
		if ( truncate ) prepSQLStoreMappingResult.addBatch( "truncate table op_mapresult" );
		if ( setJD ) aggMapResult.computeJointDistribution();
		
		System.out.println(aggMapResult.size());
		corresIterator = aggMapResult.correspondences.keySet().iterator();
		while ( corresIterator.hasNext() ) {
			ids = corresIterator.next();
			meta = aggMapResult.correspondences.get(ids);

			for (int domainObjects : aggMapResult.inputObjects.same2Object.get(ids.domainId)) {
				for (int rangeObjects : aggMapResult.outputObjects.same2Object.get(ids.rangeId)) {
					countO++;
					prepSQLStoreMappingResult.setInt( 1, domainObjects );
					prepSQLStoreMappingResult.setInt( 2, ids.domainId );
					prepSQLStoreMappingResult.setInt( 3, aggMapResult.inputObjects.object2LDS.get(domainObjects).intValue() );
					prepSQLStoreMappingResult.setFloat( 4, (float) 1.0 );
					
					prepSQLStoreMappingResult.setInt( 5, rangeObjects );
					prepSQLStoreMappingResult.setInt( 6, ids.rangeId );
					prepSQLStoreMappingResult.setInt( 7, aggMapResult.outputObjects.object2LDS.get(rangeObjects).intValue() );
					prepSQLStoreMappingResult.setFloat( 8, (float) 1.0 );
					
					prepSQLStoreMappingResult.setFloat( 9, meta.confidence );
					prepSQLStoreMappingResult.setInt( 10, meta.occurrence );
					prepSQLStoreMappingResult.setInt( 11, flag );
					prepSQLStoreMappingResult.setInt( 12, 1 ); 
		
					if ( setJD ) {
						prepSQLStoreMappingResult.setFloat( 13, meta.JD00 ); 
						prepSQLStoreMappingResult.setFloat( 14, meta.JD01 ); 
						prepSQLStoreMappingResult.setFloat( 15, meta.JD10 ); 
						prepSQLStoreMappingResult.setFloat( 16, meta.JD11 ); 
					} else {
						prepSQLStoreMappingResult.setNull( 13, java.sql.Types.FLOAT ); // JD 00
						prepSQLStoreMappingResult.setNull( 14, java.sql.Types.FLOAT ); // JD 01
						prepSQLStoreMappingResult.setNull( 15, java.sql.Types.FLOAT ); // JD 10
						prepSQLStoreMappingResult.setNull( 16, java.sql.Types.FLOAT ); // JD 11
					}
					prepSQLStoreMappingResult.addBatch();
					
					if ( sameOnly ) break;
				}//for range object instances
				if ( sameOnly ) break;
			}//for domain object instances
		}//while iterator

		System.out.println( count );
		// also set the noofmatches and top markers if requested
		if ( setNoOfMatches ) {
			// Counts distinct output groups per input group, so several member pairs of one group
			// pair count once.
			prepSQLStoreMappingResult.addBatch( "update op_mapresult A, ( select opmr_inputsameid_fk, count(distinct opmr_outputsameid_fk) as m from op_mapresult group by opmr_inputsameid_fk ) as temptable set A.opmr_noofmatches = temptable.m where A.opmr_inputsameid_fk = temptable.opmr_inputsameid_fk" );
		}
		if ( setTop ) {
			// Ranks each group pair as 1 plus the number of distinct group pairs under the same
			// input group with higher confidence. The rank is written to all member rows of that
			// pair, which share one confidence.
			prepSQLStoreMappingResult.addBatch( "update op_mapresult A, ( select distinct opmr_inputsameid_fk, opmr_outputsameid_fk, ( select 1+count(distinct opmr_inputsameid_fk, opmr_outputsameid_fk) from op_mapresult B where C.opmr_inputsameid_fk =  B.opmr_inputsameid_fk and C.opmr_confidence < B.opmr_confidence ) as t "
					+"\tfrom op_mapresult C ) as temptable "
					+"\tset A.opmr_top = temptable.t where A.opmr_inputsameid_fk = temptable.opmr_inputsameid_fk and A.opmr_outputsameid_fk = temptable.opmr_outputsameid_fk" );
		}
		
		System.out.println(System.currentTimeMillis());
		prepSQLStoreMappingResult.executeBatch();
		System.out.println(System.currentTimeMillis());
	}//storeAggregatedMappingResult()


	
	
}
