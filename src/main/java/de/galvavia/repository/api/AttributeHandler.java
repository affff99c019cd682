package de.galvavia.repository.api;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.repository.xml.AttributeElement;
import de.galvavia.repository.xml.AttributeElementList;
import de.galvavia.repository.xml.LogicalSourceElementList;
import de.galvavia.utils.DatabaseHandler;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>
 * A class implementing basic create, read and delete operations for the
 * repositorys internal object attributes and performing attribute specific
 * function calls on the database.
 */
public class AttributeHandler {

	/**
	 * The internal database connection handler object.
	 */
	private DatabaseHandler dbHandler;

	/**
	 * Creates an instance of this repository handler class.
	 * 
	 * @param dbHandler
	 *            the internal database handler object to be used
	 */
	public AttributeHandler(DatabaseHandler dbHandler) {
		this.dbHandler = dbHandler;
	}

	/**
	 * Escapes single quotes so that the given value can be embedded in an SQL
	 * string literal.
	 */
	private static String escape(String value) {
		// Doubling each quote keeps the value inside the surrounding literal, e.g. it's becomes
		// it''s. Every name placed between quotes in this class passes through here first.
		return value.replace("'", "''");
	}

	/**
	 * Inserts an attribute of the given physical and logical object source into
	 * the repository.
	 * 
	 * @param sourceName
	 *            the name of the defining physical data source
	 * @param objectTypeName
	 *            the name of the object type to be mapped
	 * @param attributeName
	 *            the name of the attribute being defined
	 * @return the number of repository tuples (i.e. rows) inserted
	 * @throws NullPointerException
	 *             if at least one of the given parameters is null or an empty
	 *             string
	 * @throws SQLException
	 *             if there are any problems during the insert operation of the
	 *             object source
	 */
	public int insertAttribute(String sourceName, String objectTypeName, String attributeName)
			throws SQLException {

		// Delegates with both flags set to 0, so the attribute is stored as neither key nor
		// mandatory.
		return this.insertAttribute(sourceName, objectTypeName, attributeName, 0, 0);
	}

	/**
	 * Inserts an attribute of the given physical adaption source into the
	 * repository.
	 * 
	 * @param sourceName
	 *            the name of the defining physical data source
	 * @param objectTypeName
	 *            the name of the object type to be mapped
	 * @param attributeName
	 *            the name of the attribute being defined
	 * @param isKeyAttribute
	 *            indicates whether the attribute is a pseudo key (here: either
	 *            "0" or "1")
	 * @param isMandatoryAttribute
	 *            indicates whether the attribute must not be null (here:
	 *            either "1" or "0")
	 * @return the number of repository tuples (i.e. rows) inserted
	 * @throws NullPointerException
	 *             if at least one of the given parameters is null or an empty
	 *             string
	 * @throws SQLException
	 *             if there are any problems during the insert operation of the
	 *             object source
	 */
	public int insertAttribute(String sourceName, String objectTypeName, String attributeName, int isKeyAttribute,
			int isMandatoryAttribute) throws SQLException {

		// An empty string is rejected the same way as null, and both raise NullPointerException
		// rather than IllegalArgumentException.
		if (sourceName == null || sourceName.equals("")) {
			throw new NullPointerException("AttributeHandler.insertAttribute(): "
					+ "Could not resolve the source name.");
		}

		if (objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("AttributeHandler.insertAttribute(): "
					+ "Could not resolve the object type name.");
		}

		if (attributeName == null || attributeName.equals("")) {
			throw new NullPointerException("AttributeHandler.insertAttribute(): "
					+ "Could not resolve the attribute name.");
		}

		// Flags outside 0..1 are coerced to 0 rather than rejected, so 2 or -1 is stored as "not
		// key". Only 0 and 1 ever reach the SQL.
		if (isKeyAttribute > 1 || isKeyAttribute < 0) {
			isKeyAttribute = 0;
		}

		if (isMandatoryAttribute > 1 || isMandatoryAttribute < 0) {
			isMandatoryAttribute = 0;
		}

		/*
		 * check if the attribute has been already inserted into the
		 * repository
		 */
		if (this.containsSourceAttribute(sourceName, objectTypeName, attributeName)) {
			return 0; // already present, nothing inserted
		}

		// building the complex SQL DML command
		StringBuilder querySB = new StringBuilder();
		// The insert-select adds one row per rep_lds row that joins to the given source and object
		// type. If either name is unknown, nothing matches and 0 is returned, the same result as
		// for an attribute that is already present.
		querySB.append("insert into rep_attribute (lds_id,attr_name,is_key,is_mand) ");
		querySB.append("select lds_id,'").append(escape(attributeName));
		querySB.append("',");
		querySB.append(isKeyAttribute).append(",").append(isMandatoryAttribute).append(" ");
		querySB.append("from rep_lds a, rep_pds b,rep_obj_type c ");
		querySB.append("where a.pds_id=b.pds_id ");
		querySB.append("and a.obj_type_id=c.obj_type_id ");
		querySB.append("and b.source_name='").append(escape(sourceName)).append("' ");
		querySB.append("and c.obj_type_name='").append(escape(objectTypeName)).append("'");

		return dbHandler.executeDml(querySB.toString());
	}

	/**
	 * Inserts a whole set of attributes that are defined for the given physical
	 * data source.
	 * 
	 * @param logSourceElementList
	 *            holds multiple sets of already stored logical source elements
	 *            and their defined logical source attributes
	 * @param errorContainer
	 *            takes all errors that might occur while inserting attributes
	 *            into a database table into the repository
	 * @return the number of inserted attribute entries into the database table
	 * @throws NullPointerException
	 *             if the given logical source element list is null
	 */
	public int insertAttributes(LogicalSourceElementList logSourceElementList,
			IncompleteRepositoryInitializationContainer errorContainer) throws NullPointerException {

		if (logSourceElementList == null) {
			throw new NullPointerException("AttributeHandler.insertAttributes(): "
					+ "Could not resolve the logical source element list.");
		}

		int affectedRows = 0;

		// Both names are overwritten for each element, so an error entry refers to the source
		// element being processed when the failure occurred.
		String sourceName = "";
		String objectTypeName = "";
		// The attribute stays null until the first attribute is fetched, which is why the error
		// entry falls back to "N/A".
		AttributeElement attribute = null;

		// iterate over the given list of logical source elements
		try {

			// Any exception from an element ends the whole loop, so later sources and attributes
			// are not inserted. Rows already inserted stay in the database and are still counted
			// in the returned total.
			for (int i = 0; i < logSourceElementList.size(); i++) {

				sourceName = logSourceElementList.get(i).getPhysicalSourceName();
				objectTypeName = logSourceElementList.get(i).getObjectTypeName();

				AttributeElementList attrList = logSourceElementList.get(i).getAttributeList();

				// iterate over each set of logical source's attributes
				for (int j = 0; j < attrList.size(); j++) {

					attribute = attrList.get(j);
					// The boolean flags are mapped to the 1/0 values the int overload expects.
					affectedRows += insertAttribute(sourceName, objectTypeName, attribute.getName(),
							attribute.isKeyAttribute() ? 1 : 0, attribute.isMandatoryAttribute() ? 1 : 0);
				}
			}

		} catch (NullPointerException e) {

			// record the error
			errorContainer.addRevisedAttribute(attribute == null ? "N/A" : attribute.getName(), objectTypeName, "N/A",
					"Could not insert the logical source into the repository.");
		} catch (SQLException e) {
			// record the error
			errorContainer.addRevisedAttribute(attribute.getName(), objectTypeName, "N/A",
					"Could not insert the logical source into the repository due to a database error. " + e.toString());
		}

		return affectedRows;
	}

	/**
	 * Deletes all attributes of all adaptable sources from the repository.
	 * 
	 * @return the number of repository tuples (i.e. rows) deleted
	 */
	public int deleteAttributes() throws SQLException {

		// Has no where clause, so every attribute of every source and object type is removed.
		String sqlQuery = "delete from rep_attribute";

		return dbHandler.executeDml(sqlQuery);
	}

	/**
	 * Deletes the given source's attributes from the repository.
	 * 
	 * @return the number of repository tuples (i.e. rows) deleted
	 * @throws NullPointerException
	 *             if the adaptable source name is an empty string or a null
	 *             value is passed.
	 */
	public int deleteAttributes(String sourceName) throws SQLException {

		// check the given arguments
		if (sourceName == null || sourceName.equals("")) {
			throw new NullPointerException("AttributeHandler.deleteAttributes(): "
					+ "Could not resove the attribute name.");
		}

		// building the complex SQL DML command
		StringBuilder querySB = new StringBuilder();
		// The subquery collects every rep_lds id of the source, so attributes of all its object
		// types are removed.
		querySB.append("delete from rep_attribute where lds_id in ");
		querySB.append("(select lds_id from rep_lds a,rep_pds b ");
		querySB.append("where a.pds_id=b.pds_id and ");
		querySB.append("b.source_name='").append(escape(sourceName)).append("')");

		return dbHandler.executeDml(querySB.toString());
	}

	/**
	 * Deletes the given source's attributes of the given object type from the
	 * repository.
	 * 
	 * @return the number of repository tuples (i.e. rows) deleted
	 * @throws NullPointerException
	 *             if the adaptable source name or the object type name is an
	 *             empty string or a null value is passed.
	 */
	public int deleteAttributes(String sourceName, String objectTypeName) throws SQLException {

		// check the given arguments
		if (sourceName == null || sourceName.equals("")) {
			throw new NullPointerException("AttributeHandler.deleteAttributes(): "
					+ "Could not resolve the source name.");
		}

		if (objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("AttributeHandler.deleteAttributes(): "
					+ "Could not reolve the object type name.");
		}

		// building the complex SQL DML command
		StringBuilder querySB = new StringBuilder();
		// Both names must match in the same rep_lds row, which limits the delete to one
		// source/object type pair.
		querySB.append("delete from rep_attribute where lds_id in ");
		querySB.append("(select lds_id from rep_pds a,rep_obj_type b,rep_lds c ");
		querySB.append("where a.pds_id=c.pds_id and ");
		querySB.append("b.obj_type_id=c.obj_type_id and ");
		querySB.append("a.source_name='").append(escape(sourceName)).append("' ");
		querySB.append("and b.obj_type_name='").append(escape(objectTypeName)).append("')");

		return dbHandler.executeDml(querySB.toString());
	}

	/**
	 * Deletes a single attribute of the given source.
	 * 
	 * @return the number of repository tuples (i.e. rows) deleted
	 * @throws NullPointerException
	 *             if the adaptable source name is an empty string or a null
	 *             value is passed.
	 */
	public int deleteAttribute(String sourceName, String objectTypeName, String attributeName) throws SQLException {

		// check the given arguments
		if (sourceName == null || sourceName.equals("")) {
			throw new NullPointerException("AttributeHandler.deleteAttribute(): "
					+ "Could not resolve the source name.");
		}

		if (objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("AttributeHandler.deleteAttribute(): "
					+ "Could not resolve the object type name.");
		}

		if (attributeName == null || attributeName.equals("")) {
			throw new NullPointerException("AttributeHandler.deleteAttribute(): "
					+ "Could not resolve the attribute name.");
		}

		// building the complex SQL DML command
		StringBuilder querySB = new StringBuilder();
		querySB.append("delete from rep_attribute where lds_id in ");
		querySB.append("(select lds_id from rep_pds a,rep_obj_type b,rep_lds c where a.pds_id=c.pds_id and ");
		querySB.append("b.obj_type_id=c.obj_type_id and ");
		querySB.append("a.source_name='").append(escape(sourceName)).append("' ");
		querySB.append("and b.obj_type_name='").append(escape(objectTypeName)).append("') ");
		// The attribute name is tested outside the subquery, against rep_attribute itself, after
		// the lds ids are narrowed to the source/object type pair.
		querySB.append("and attr_name='").append(escape(attributeName)).append("'");

		return dbHandler.executeDml(querySB.toString());
	}

	/**
	 * Checks whether the repository already contains the given attribute name
	 * of the given adaptable source and the given object type name.
	 * 
	 * @param attributeName
	 *            the name of the attribute to be checked
	 * @param sourceName
	 *            the name of the physical source
	 * @param objectTypeName
	 *            the name of the object type
	 * @return true or false after processing the repository query
	 * @throws SQLException
	 *             if there are any errors during processing the select query
	 * @throws NullPointerException
	 *             if the adaptable source or the attribute name is an empty
	 *             string or a null value is passed.
	 */
	public boolean containsSourceAttribute(String sourceName, String objectTypeName, String attributeName)
			throws SQLException {

		// check the given arguments
		if (sourceName == null || sourceName.equals("")) {
			throw new NullPointerException("AttributeHandler.containsSourceAttribute(): "
					+ "Could not resolve the source name.");
		}

		if (objectTypeName == null || objectTypeName.equals("")) {
			throw new NullPointerException("AttributeHandler.containsSourceAttribute(): "
					+ "Could not resolve the object type name.");
		}

		if (attributeName == null || attributeName.equals("")) {
			throw new NullPointerException("AttributeHandler.containsSourceAttribute(): "
					+ "Could not resolve the attribute name.");
		}

		StringBuilder querySB = new StringBuilder();
		// Joins the attribute to its logical source, object type and physical source, so a match
		// requires all three names to belong together.
		querySB.append("select count(*) from rep_attribute a, rep_lds b, rep_obj_type c, rep_pds d ");
		querySB.append("where b.obj_type_id=c.obj_type_id and b.pds_id=d.pds_id ");
		querySB.append("and a.lds_id=b.lds_id ");
		querySB.append("and c.obj_type_name='").append(escape(objectTypeName)).append("' ");
		querySB.append("and d.source_name='").append(escape(sourceName)).append("' ");
		querySB.append("and a.attr_name='").append(escape(attributeName)).append("'");

		ResultSet rs = dbHandler.executeSelect(querySB.toString());
		boolean contains = false;

		// A count(*) query without grouping returns exactly one row. Any non-zero count, including
		// more than one match, yields true.
		if (rs.next()) {
			if (rs.getInt(1) != 0) {
				contains = true;
			}
		}

		// The count is read into a local before the statement is closed, because the result set
		// cannot be read afterwards.
		dbHandler.closeStatement(rs);

		return contains;
	}
}
