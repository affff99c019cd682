/*
 * Stores attribute correspondences between two logical data sources in the repository tables and
 * reads them back. Inserting a correspondence first registers both LDS expressions in
 * rep_expression and links each expression to its attributes in rep_expr_attr_rel. It then writes
 * one rep_correspondence row whose ids come from insert-select joins over object type, physical
 * source, LDS, attribute and expression names. That order is needed because the joins find nothing
 * for an expression that is not yet stored. The contains methods keep inserts from duplicating
 * rows, the delete methods empty whole tables, and getCorrespondenceDescriptions joins everything
 * back into one description per correspondence.
 */
package de.galvavia.repository.api;

import de.galvavia.exception.IncompleteRepositoryInitializationContainer;
import de.galvavia.model.CorrespondenceDescription;
import de.galvavia.repository.xml.CorrespondenceElement;
import de.galvavia.repository.xml.CorrespondenceElementList;
import de.galvavia.utils.DatabaseHandler;
import de.galvavia.utils.array.StringArray;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/*
 * =========================================================================================
 * This is the implemenation of a class that handles all i-FUICE model elements concerning
 * attribute correspondences and their associated LDS expressions.
 * =========================================================================================
 */

public class CorrespondenceHandler {

  // Attributes
  
  private DatabaseHandler dbHandler;
  
  // Methods

  // constructor
  
  public CorrespondenceHandler (DatabaseHandler dbHandler) {
    // Every statement of every method is prepared or executed through this shared handler; nothing
    // in this class commits, rolls back or opens connections.
    this.dbHandler = dbHandler;
  }
  
  // updates of the repository (CRUD-concept)
  
  public void insertAttributeCorrespondences (CorrespondenceElementList list, IncompleteRepositoryInitializationContainer errorContainer) {
    // A null list fails at once, before any row is written; an empty list simply does nothing.
    if (list == null) {throw new NullPointerException ("CorrespondenceHandler.insertAttributeCorrespondences(): The list of attribute correspondences to be inserted is null.");}
    // insert the attribute correspondences
    for (int i = 0; i < list.size(); i++) {
      CorrespondenceElement ce = list.get(i);
      // Each element is routed by its isDirect flag; an SQLException from one element is caught so
      // the remaining elements are still inserted, which means errorContainer is only touched when
      // an insert actually fails.
      try {
        if (ce.isDirect()) {insertDirectAttributeCorrespondence(ce);}
        else {insertIndirectAttributeCorrespondence(ce);}
      } catch (SQLException e) {
        // The recorded entry carries both object types, sources and expressions of the failed
        // element, the fixed text "N/A" and the database message; errors other than SQLException
        // are not caught and end the loop.
        errorContainer.addRevisedCorrespondence (ce.getFromObjectType(), ce.getInputSource(), ce.getFromLdsExpression(), 
            ce.getToObjectType(), ce.getOutputSource(), ce.getToLdsExpression(), "N/A", e.getMessage());
      }
    }
  }

  /**
   * Adds a direct correspondence, which ties one 'from' attribute to one 'to' attribute; it is
   * skipped when a direct row with the same object types, sources and first attributes already
   * exists, so a second element differing only in its expressions, flags or evidence adds nothing.
   */
  public void insertDirectAttributeCorrespondence (CorrespondenceElement element) throws SQLException {
    if (element == null) {throw new NullPointerException ("CorrespondenceHandler.insertDirectAttributeCorrespondence(): The correspondence element is null");}
    // skip the insert if the attribute correspondence already exists
    if (containsDirectAttributeCorrespondence (element.getFromObjectType(), element.getToObjectType(), element.getInputSource(), 
        element.getOutputSource(), element.getFromLdsAttributeList().get(0), element.getToLdsAttributeList().get(0))) {return;}
    // insert the LDS expressions
    insertExpression (element.getFromLdsExpression());
    // Expressions are inserted before their attribute relations and before the correspondence row,
    // because both later inserts look the expression up by its text; swapping the order would make
    // those selects return no rows.
    insertExpressionAttributeRelation (element.getFromLdsExpression(), element.getFromObjectType(), 
        element.getInputSource(), element.getFromLdsAttributeList());
    insertExpression (element.getToLdsExpression());
    // The 'to' side repeats the same two steps with the output source and the 'to' attribute list.
    insertExpressionAttributeRelation (element.getToLdsExpression(), element.getToObjectType(), 
        element.getOutputSource(), element.getToLdsAttributeList());
    // construct the dml-query (essentially the "insert into"-statement)
    String dmlQuery = "insert into rep_correspondence (lds_1_id,lds_2_id,expr_1_id,expr_2_id,attr_1_id,attr_2_id,is_direct,is_equal,evidence) " +
        "select d.lds_id,h.lds_id,i.expr_id,j.expr_id,d.attr_id,h.attr_id,?,?,? from rep_obj_type a,rep_pds b,rep_lds c,rep_attribute d," +
        "rep_obj_type e,rep_pds f,rep_lds g,rep_attribute h,rep_expression i,rep_expression j " +
        "where a.obj_type_id=c.obj_type_id and b.pds_id=c.pds_id and c.lds_id=d.lds_id " +
        "and a.obj_type_name= ? and b.source_name= ? and d.attr_name= ? " +
        "and e.obj_type_id=g.obj_type_id and f.pds_id=g.pds_id and g.lds_id=h.lds_id " +
        "and e.obj_type_name= ? and f.source_name= ? and h.attr_name= ? " +
        "and i.expression= ? and j.expression= ?";
    // The select resolves each side's lds_id and attr_id from object type name, source name and
    // attribute name, and the expression ids from their texts; if any name matches nothing the
    // select yields no row and nothing is inserted, and the result of execute() is not checked.
    PreparedStatement pStmt = dbHandler.prepareStatement (dmlQuery);
    // Flags are stored as 1 or 0; getCorrespondenceDescriptions turns them back into booleans by
    // comparing with 1, so any other value would read as false.
    pStmt.setInt (1, element.isDirect() ? 1 : 0);
    pStmt.setInt (2, element.isEqual() ? 1 : 0);
    pStmt.setFloat (3, element.getEvidence());
    pStmt.setString (4, element.getFromObjectType());
    pStmt.setString (5, element.getInputSource());
    // Only the first attribute of each list goes into attr_1_id and attr_2_id, the same attribute
    // the existence check above uses; the other attributes are only linked through
    // rep_expr_attr_rel.
    pStmt.setString (6, element.getFromLdsAttributeList().get(0));
    pStmt.setString (7, element.getToObjectType());
    pStmt.setString (8, element.getOutputSource());
    pStmt.setString (9, element.getToLdsAttributeList().get(0));
    pStmt.setString (10, element.getFromLdsExpression());
    pStmt.setString (11, element.getToLdsExpression());
    pStmt.execute();
    pStmt.close();
  }

  /**
   * Adds an indirect correspondence, which links two expressions rather than two single
   * attributes; duplicates are detected by object types, sources and expression texts, and that
   * check does not look at is_direct.
   */
  public void insertIndirectAttributeCorrespondence (CorrespondenceElement element) throws SQLException {
    if (element == null) {throw new NullPointerException ("CorrespondenceHandler.insertIndirectAttributeCorrespondence(): The correspondence element is null");}
    // skip the insert if the attribute correspondence already exists
    if (containsInDirectAttributeCorrespondence (element.getFromObjectType(), element.getToObjectType(), element.getInputSource(), 
        element.getOutputSource(), element.getFromLdsExpression(), element.getToLdsExpression())) {return;}
    // insert the LDS expressions
    insertExpression (element.getFromLdsExpression());
    insertExpressionAttributeRelation (element.getFromLdsExpression(), element.getFromObjectType(), 
        element.getInputSource(), element.getFromLdsAttributeList());
    insertExpression (element.getToLdsExpression());
    // As in the direct case, both expressions and their attribute relations must exist before the
    // insert-select below can find the expression ids.
    insertExpressionAttributeRelation (element.getToLdsExpression(), element.getToObjectType(), 
        element.getOutputSource(), element.getToLdsAttributeList());
    // construct the dml-query (essentially the "insert into"-statement)
    String dmlQuery = "insert into rep_correspondence (lds_1_id,lds_2_id,expr_1_id,expr_2_id,is_direct,is_equal,evidence) " +
        "select c.lds_id,f.lds_id,g.expr_id,h.expr_id,?,?,? from rep_obj_type a,rep_pds b,rep_lds c,rep_obj_type d,rep_pds e,rep_lds f," +
        "rep_expression g,rep_expression h " +
        "where a.obj_type_id=c.obj_type_id and b.pds_id=c.pds_id " +
        "and a.obj_type_name= ? and b.source_name= ? " +
        "and d.obj_type_id=f.obj_type_id and e.pds_id=f.pds_id " +
        "and d.obj_type_name= ? and e.source_name= ? " +
        "and g.expression= ? and h.expression= ?";
    // Unlike the direct query, there are no attribute columns and no rep_attribute joins; each LDS
    // is found by object type and source alone, and a name that matches nothing again leaves the
    // table unchanged.
    PreparedStatement pStmt = dbHandler.prepareStatement (dmlQuery);
    pStmt.setInt (1, element.isDirect() ? 1 : 0);
    pStmt.setInt (2, element.isEqual() ? 1 : 0);
    pStmt.setFloat (3, element.getEvidence());
    pStmt.setString (4, element.getFromObjectType());
    pStmt.setString (5, element.getInputSource());
    pStmt.setString (6, element.getToObjectType());
    pStmt.setString (7, element.getOutputSource());
    pStmt.setString (8, element.getFromLdsExpression());
    pStmt.setString (9, element.getToLdsExpression());
    pStmt.execute();
    pStmt.close();
  }
  
  /**
   * Returns 0 when the text is already stored, otherwise the row count of the insert, so callers
   * can tell a new expression from an existing one; an empty or blank text is rejected with
   * NullPointerException, not IllegalArgumentException.
   */
  public int insertExpression (String expression) throws SQLException {
    if ((expression == null) || (expression.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.insertExpression(): The expression is null or empty.");}
    // check, if the expression is already contained in the repository
    if (containsExpression (expression)) {return 0;}
    // construct the dml-query (essentially the "insert into"-statement)
    String dmlQuery = "insert into rep_expression (expression) " +
        "values (?)";
    PreparedStatement pStmt = dbHandler.prepareStatement (dmlQuery);
    pStmt.setString (1, expression);
    int i = pStmt.executeUpdate();
    pStmt.close();
    return i;
  }
  
  /**
   * Links an expression to each named attribute of the LDS given by object type and source, and
   * returns the total number of relation rows added across all attributes.
   */
  public int insertExpressionAttributeRelation (String expression, String objectType, String sourceName, StringArray attributeList) throws SQLException {
    if ((expression == null) || (expression.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.insertExpressionAttributeRelation(): The expression is null or empty.");}
    if ((objectType == null) || (objectType.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.insertExpressionAttributeRelation(): The object type is null or empty.");}
    if ((sourceName == null) || (sourceName.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.insertExpressionAttributeRelation(): The physical source is null or empty.");}
    if ((attributeList == null) || (attributeList.size() == 0)) {throw new NullPointerException ("CorrespondenceHandler.insertExpressionAttributeRelation(): The attribute list is null or empty.");}
    int affectedRows = 0;
    // construct the dml-query (essentially the "insert into"-statement)
    String dmlQuery = "insert into rep_expr_attr_rel (expr_id,attr_id) " + 
        "select a.expr_id,b.attr_id from rep_expression a,rep_attribute b,rep_lds c,rep_pds d,rep_obj_type e " +
        "where a.expression= ? and b.lds_id=c.lds_id and d.pds_id=c.pds_id and e.obj_type_id=c.obj_type_id " +
        "and d.source_name= ? and e.obj_type_name= ? and b.attr_name= ? " +
        "and not exists (select * from rep_expr_attr_rel f where a.expr_id=f.expr_id and b.attr_id=f.attr_id)";
    // One prepared statement serves every attribute; all four parameters are set again on each
    // pass before it runs.
    PreparedStatement pStmt = dbHandler.prepareStatement (dmlQuery); 
    for (int i = 0; i < attributeList.size(); i++) {
      pStmt.setString (1, expression);
      pStmt.setString (2, sourceName);
      pStmt.setString (3, objectType);
      pStmt.setString (4, attributeList.get(i));
      // Example: for attributes x, y and z where x is already linked and each name matches one
      // attribute row, the passes add 0, 1 and 1 rows, so 2 is returned; a name with no matching
      // attribute adds 0 without error.
      affectedRows += pStmt.executeUpdate();
    }
    pStmt.close();
    return affectedRows;
  }
  
  /**
   * Removes every correspondence row without a filter and returns what executeDml reports.
   */
  public int deleteAttributeCorrespondences() throws SQLException {
    String dmlQuery = "delete from rep_correspondence";
    return dbHandler.executeDml (dmlQuery);
  }
  
  /**
   * Removes every stored expression; relation and correspondence rows that refer to them are not
   * removed by this method.
   */
  public int deleteExpressions() throws SQLException {
    String dmlQuery = "delete from rep_expression";
    return dbHandler.executeDml (dmlQuery);
  }
  
  /**
   * Removes every expression-attribute link at once.
   */
  public int deleteAttributeExpressionRelations() throws SQLException {
    String dmlQuery = "delete from rep_expr_attr_rel";
    return dbHandler.executeDml (dmlQuery);
  }

  // "select" checks
  
  public boolean containsExpression (String expression) throws SQLException {
    // Checks by exact text match, so expressions that differ only in spacing or case count as
    // different.
    if ((expression == null) || (expression.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsExpression(): The expression is null or empty.");}
    String sqlQuery = "select count(*) from rep_expression where expression = ?";
    boolean contains = false;  // return value
    PreparedStatement pStmt = dbHandler.prepareStatement (sqlQuery);
    pStmt.setString (1, expression);
    ResultSet rs = pStmt.executeQuery();
    // check, if the expression is contained
    if (rs.next()) {if (rs.getInt(1) > 0) {contains = true;}}
    // close the resultset
    rs.close();
    pStmt.close();
    return contains;
  }
    
  /**
   * Matches the 'from' side against attr_1_id and the 'to' side against attr_2_id, so a
   * correspondence stored in the opposite direction is not found; expressions and the is_direct
   * column are not compared.
   */
  public boolean containsDirectAttributeCorrespondence (String fromObjectType, String toObjectType, 
      String inputSource, String outputSource, String fromLdsAttribute, String toLdsAttribute) throws SQLException {
    if ((fromObjectType == null) || (fromObjectType.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsDirectAttributeCorrespondence(): The 'from' object type is null or empty.");}
    if ((toObjectType == null) || (toObjectType.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsDirectAttributeCorrespondence(): The 'to' object type is null or empty.");}
    if ((inputSource == null) || (inputSource.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsDirectAttributeCorrespondence(): The input source is null or empty.");}
    if ((outputSource == null) || (outputSource.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsDirectAttributeCorrespondence(): The output source is null or empty.");}
    if ((fromLdsAttribute == null) || (fromLdsAttribute.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsDirectAttributeCorrespondence(): The 'from' LDS attribute is null or empty.");}
    if ((toLdsAttribute == null) || (toLdsAttribute.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsDirectAttributeCorrespondence(): The 'to' LDS attribute is null or empty.");}
    String sqlQuery = "select count(*) from rep_correspondence a,rep_obj_type b,rep_pds c,rep_lds d,rep_attribute e," + 
        "rep_obj_type f,rep_pds g,rep_lds h,rep_attribute i where " +
        "a.lds_1_id=d.lds_id and b.obj_type_id=d.obj_type_id and c.pds_id=d.pds_id " +
        "and d.lds_id=e.lds_id and e.attr_id=a.attr_1_id " +
        "and b.obj_type_name = ? and c.source_name = ? and e.attr_name= ? " +
        "and a.lds_2_id=h.lds_id and f.obj_type_id=h.obj_type_id and g.pds_id=h.pds_id " +
        "and h.lds_id=i.lds_id and i.attr_id=a.attr_2_id " +
        "and f.obj_type_name = ? and g.source_name = ? and i.attr_name= ? ";
    boolean contains = false;  // return value
    PreparedStatement pStmt = dbHandler.prepareStatement (sqlQuery);
    pStmt.setString (1, fromObjectType);
    pStmt.setString (2, inputSource);
    pStmt.setString (3, fromLdsAttribute);
    pStmt.setString (4, toObjectType);
    pStmt.setString (5, outputSource);
    pStmt.setString (6, toLdsAttribute);
    ResultSet rs = pStmt.executeQuery();
    // check, if the correspondence is contained
    if (rs.next()) {if (rs.getInt(1) > 0) {contains = true;}}
    // close the resultset
    rs.close();
    pStmt.close();
    return contains;
  }
  
  /**
   * Matches each side by object type, source and expression text through expr_1_id and expr_2_id;
   * attributes are not compared, so a direct row with the same expressions also makes this return
   * true.
   */
  public boolean containsInDirectAttributeCorrespondence (String fromObjectType, String toObjectType, 
      String inputSource, String outputSource, String fromLdsExpression, String toLdsExpression) throws SQLException {
    if ((fromObjectType == null) || (fromObjectType.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsInDirectAttributeCorrespondence(): The 'from' object type is null or empty.");}
    if ((toObjectType == null) || (toObjectType.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsInDirectAttributeCorrespondence(): The 'to' object type is null or empty.");}
    if ((inputSource == null) || (inputSource.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsInDirectAttributeCorrespondence(): The input source is null or empty.");}
    if ((outputSource == null) || (outputSource.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsInDirectAttributeCorrespondence(): The output source is null or empty.");}
    if ((fromLdsExpression == null) || (fromLdsExpression.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsInDirectAttributeCorrespondence(): The 'from' LDS expression is null or empty.");}
    if ((toLdsExpression == null) || (toLdsExpression.trim().equals(""))) {throw new NullPointerException ("CorrespondenceHandler.containsInDirectAttributeCorrespondence(): The 'to' LDS expression is null or empty.");}
    // Parameter order follows the query text: the three 'from' values first, then the three 'to'
    // values.
    String sqlQuery = "select count(*) from rep_correspondence a,rep_obj_type b,rep_pds c,rep_lds d,rep_expression e,rep_obj_type f,rep_pds g,rep_lds h,rep_expression i where a.lds_1_id=d.lds_id and a.expr_1_id=e.expr_id and b.obj_type_id=d.obj_type_id and c.pds_id=d.pds_id and b.obj_type_name = ? and c.source_name = ? and e.expression= ? and a.lds_2_id=h.lds_id and a.expr_2_id=i.expr_id and f.obj_type_id=h.obj_type_id and g.pds_id=h.pds_id and f.obj_type_name = ? and g.source_name = ? and i.expression= ? ";
    boolean contains = false;  // return value
    PreparedStatement pStmt = dbHandler.prepareStatement (sqlQuery);
    pStmt.setString (1, fromObjectType);
    pStmt.setString (2, inputSource);
    pStmt.setString (3, fromLdsExpression);
    pStmt.setString (4, toObjectType);
    pStmt.setString (5, outputSource);
    pStmt.setString (6, toLdsExpression);
    ResultSet rs = pStmt.executeQuery();
    // check, if the correspondence is contained
    if (rs.next()) {if (rs.getInt(1) > 0) {contains = true;}}
    // close the resultset
    rs.close();
    pStmt.close();
    return contains;
  }

  // getters from the repository; in most cases filters are possible so that only a fraction of the attribute correspondences are being returned
  
  public CorrespondenceDescription[] getDirectCorrespondenceDescriptions () throws SQLException {
    // The filter text is appended after the last join condition, so it must begin with "and" and
    // may refer to the correspondence table by its alias m.
    return getCorrespondenceDescriptions ("and m.is_direct=1");
  }
  
  public CorrespondenceDescription[] getIndirectCorrespondenceDescriptions () throws SQLException {
    return getCorrespondenceDescriptions ("and m.is_direct=0");
  }
  
  public CorrespondenceDescription[] getAllCorrespondenceDescriptions () throws SQLException {
    // Passing null appends no filter, so both direct and indirect correspondences are returned.
    return getCorrespondenceDescriptions (null);
  }
 
  /**
   * Collects each correspondence into one description; because the query joins each expression
   * with all of its linked attributes, every correspondence appears as several rows that must be
   * folded together.
   */
  private CorrespondenceDescription[] getCorrespondenceDescriptions (String filter) throws SQLException {
    // return array
    ArrayList<CorrespondenceDescription> result = new ArrayList<CorrespondenceDescription>();
    // intermediate data
    CorrespondenceDescription corDesc = new CorrespondenceDescription();
    // Only correspondences whose expressions both have at least one row in rep_expr_attr_rel
    // appear here, since the relation tables are inner-joined on both sides.
    String sqlQuery = "select a.obj_type_name,b.source_name,c.expression,d.attr_name,g.obj_type_name,h.source_name,i.expression,j.attr_name,m.is_direct,m.is_equal,m.evidence from " +
        "rep_obj_type a,rep_pds b,rep_expression c,rep_attribute d,rep_lds e,rep_expr_attr_rel f," +
        "rep_obj_type g,rep_pds h,rep_expression i,rep_attribute j,rep_lds k,rep_expr_attr_rel l,rep_correspondence m " +
        "where " +
        "a.obj_type_id=e.obj_type_id and b.pds_id=e.pds_id and " +
        "d.lds_id=e.lds_id and m.lds_1_id=e.lds_id and m.expr_1_id=c.expr_id and " +
        "f.expr_id=c.expr_id and f.attr_id=d.attr_id and " +
        "g.obj_type_id=k.obj_type_id and h.pds_id=k.pds_id and " +
        "j.lds_id=k.lds_id and m.lds_2_id=k.lds_id and m.expr_2_id=i.expr_id and " +
        "l.expr_id=i.expr_id and l.attr_id=j.attr_id ";
    // add the filter
    if (filter != null) {sqlQuery += filter;}
    // order the rows, so that the rows of each correspondence are adjacent
    sqlQuery += " order by a.obj_type_name,b.source_name,c.expression,g.obj_type_name,h.source_name,i.expression";
    // execute the query, construct a correspondence description and set all of its attributes
    ResultSet rs = dbHandler.executeSelect (sqlQuery);
    // The order by clause keeps all rows of one correspondence adjacent, so a change in any of the
    // six key columns marks the start of the next correspondence.
    while (rs.next ()) {
      // The key is object type, source and expression on both sides; is_direct, is_equal and
      // evidence are not part of it, so rows that share the key but differ in those columns are
      // merged and keep the values of the first such row.
      if (    (!rs.getString(1).equals (corDesc.fromObjectTypeName))    
           || (!rs.getString(2).equals (corDesc.inputSource)) 
           || (!rs.getString(3).equals (corDesc.fromLdsExpression)) 
           || (!rs.getString(5).equals (corDesc.toObjectTypeName)) 
           || (!rs.getString(6).equals (corDesc.outputSource)) 
           || (!rs.getString(7).equals (corDesc.toLdsExpression))) {
        // A completed description is stored only when its fromObjectTypeName no longer equals the
        // empty string, and only then is a fresh one started for the new group.
        if (!corDesc.fromObjectTypeName.equals ("")) {
          result.add (corDesc);
          corDesc = new CorrespondenceDescription();
        }
        // set basic data
        corDesc.fromObjectTypeName = rs.getString(1);
        corDesc.inputSource = rs.getString(2);
        corDesc.fromLdsExpression = rs.getString(3);
        corDesc.toObjectTypeName = rs.getString(5);
        corDesc.outputSource = rs.getString(6);
        corDesc.toLdsExpression = rs.getString(7);
        // Flags and evidence are taken from the first row of a group only; later rows of the same
        // group change only the attribute lists.
        corDesc.isDirect = (rs.getInt(9) == 1) ? true : false;
        corDesc.isEqual = (rs.getInt(10) == 1) ? true : false;
        corDesc.evidence = rs.getFloat(11);
      }
      // the rows pair each 'from' attribute with each 'to' attribute: add each attribute once
      if (!corDesc.fromLdsAttributeList.contains (rs.getString(4))) {corDesc.fromLdsAttributeList.add (rs.getString(4));}
      // Example: a 'from' expression over attributes x and y and a 'to' expression over p and q
      // produce the rows (x,p), (x,q), (y,p) and (y,q); the contains checks reduce them to the
      // lists [x, y] and [p, q], in the order the rows arrive.
      if (!corDesc.toLdsAttributeList.contains (rs.getString(8))) {corDesc.toLdsAttributeList.add (rs.getString(8));}
    }
    // store the last correspondence, if there is one
    if (!corDesc.fromObjectTypeName.equals ("")) {result.add (corDesc);}
    // close the resultset
    dbHandler.closeStatement (rs);
    // return the correspondence descriptions as an array
    return result.toArray (new CorrespondenceDescription[result.size()]);
  }
  
}
