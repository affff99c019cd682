-- GalvaVia cache database: created by bin/db-setup.sh (GalvaViaImpl builds CacheDB with createTables=false).
-- One statement per semicolon, no semicolon inside a statement or comment.

-- ==== cache tables: objects, attributes, mapping results, query results, operators ====

-- source meta data: written by MappingExecutionDB.storeMapping, read by CacheDB.initDatasources
CREATE TABLE IF NOT EXISTS objecttype (
	ot_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ot_name VARCHAR(255) NOT NULL,
	UNIQUE KEY ot_name_uk (ot_name)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS datasource (
	ds_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	ds_name VARCHAR(255) NOT NULL,
	UNIQUE KEY ds_name_uk (ds_name)
) ENGINE=InnoDB;

-- logical data source: object type at data source, with the name of its id attribute
CREATE TABLE IF NOT EXISTS lds (
	lds_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	lds_objecttypeid_fk INT NOT NULL,
	lds_datasourceid_fk INT NOT NULL,
	lds_attributename VARCHAR(255),
	UNIQUE KEY lds_uk (lds_objecttypeid_fk, lds_datasourceid_fk)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS mappingtype (
	mt_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	mt_name VARCHAR(255) NOT NULL,
	mt_inputobjecttypeid_fk INT,
	mt_outputobjecttypeid_fk INT,
	mt_issamemapping TINYINT NOT NULL DEFAULT 0,
	UNIQUE KEY mt_name_uk (mt_name)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS mapping (
	map_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	map_name VARCHAR(255) NOT NULL,
	map_inputldsid_fk INT,
	map_outputldsid_fk INT,
	map_mappingtypeid_fk INT,
	UNIQUE KEY map_name_uk (map_name)
) ENGINE=InnoDB;

-- objects: one row per id value of a logical data source, sameobjectid only read (ifnull)
CREATE TABLE IF NOT EXISTS object (
	obj_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	obj_ldsid_fk INT NOT NULL,
	obj_attributeidvalue VARCHAR(255) NOT NULL,
	obj_sameobjectid_fk INT NULL,
	UNIQUE KEY obj_uk (obj_ldsid_fk, obj_attributeidvalue)
) ENGINE=InnoDB;

-- attribute values of objects (insert ignore and upsert on the primary key)
CREATE TABLE IF NOT EXISTS attribute (
	attr_objectid_fk INT NOT NULL,
	attr_name VARCHAR(255) NOT NULL,
	attr_value TEXT NULL,
	PRIMARY KEY (attr_objectid_fk, attr_name),
	KEY attr_name_idx (attr_name),
	FULLTEXT KEY attr_value_ft (attr_value)
) ENGINE=InnoDB;

-- fused attributes of aggregated objects, owned by an AO variable (attr_varid_fk)
CREATE TABLE IF NOT EXISTS attribute_fused (
	attr_varid_fk INT NOT NULL,
	attr_sameid_fk INT NOT NULL,
	attr_name VARCHAR(255) NOT NULL,
	attr_value TEXT NULL,
	PRIMARY KEY (attr_varid_fk, attr_sameid_fk, attr_name)
) ENGINE=InnoDB;

-- staging table of ObjectDB and StoreObjectInstances.sql (attr_objectid_fk is filled there)
CREATE TABLE IF NOT EXISTS attribute_temp (
	attr_name VARCHAR(255),
	attr_value TEXT NULL,
	attr_obj_ldsid_fk INT,
	attr_obj_attributeidvalue VARCHAR(255),
	attr_objectid_fk INT NULL,
	KEY attr_temp_obj_idx (attr_obj_ldsid_fk, attr_obj_attributeidvalue)
) ENGINE=InnoDB;

-- cached mapping results, rows without right object or confidence are negative results
CREATE TABLE IF NOT EXISTS mapresult (
	mr_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	mr_leftobjectid_fk INT,
	mr_rightobjectid_fk INT NULL,
	mr_mappingid_fk INT,
	mr_param VARCHAR(255) NULL,
	mr_confidence FLOAT NULL,
	KEY mr_left_idx (mr_mappingid_fk, mr_leftobjectid_fk),
	KEY mr_right_idx (mr_rightobjectid_fk)
) ENGINE=InnoDB;

-- staging table of StoreMappingResults.sql
CREATE TABLE IF NOT EXISTS mapresult_temp (
	mr_mappingid_fk INT NULL,
	mr_leftldsid_fk INT,
	mr_leftattributeidvalue VARCHAR(255),
	mr_rightldsid_fk INT,
	mr_rightattributeidvalue VARCHAR(255),
	mr_confidence FLOAT NULL,
	mr_param VARCHAR(255) NULL
) ENGINE=InnoDB;

-- cached query results
CREATE TABLE IF NOT EXISTS queryresult (
	qr_mappingid_fk INT,
	qr_query TEXT,
	qr_objectid_fk INT,
	qr_confidence FLOAT,
	KEY qr_map_idx (qr_mappingid_fk, qr_query(200))
) ENGINE=InnoDB;

-- staging table of StoreQueryResults.sql
CREATE TABLE IF NOT EXISTS queryresult_temp (
	qr_mappingid_fk INT,
	qr_query TEXT,
	qr_rightldsid_fk INT,
	qr_rightattributeidvalue VARCHAR(255),
	qr_confidence FLOAT
) ENGINE=InnoDB;

-- working table of the operators (OperatorDB, Query, Attributes, Matcher), [_x] in scripts is column opmr_x
CREATE TABLE IF NOT EXISTS op_mapresult (
	opmr_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	opmr_inputobjectid_fk INT NULL,
	opmr_inputsameid_fk INT NULL,
	opmr_inputldsid_fk INT NULL,
	opmr_inputconfidence FLOAT NULL,
	opmr_outputobjectid_fk INT NULL,
	opmr_outputsameid_fk INT NULL,
	opmr_outputldsid_fk INT NULL,
	opmr_outputconfidence FLOAT NULL,
	opmr_confidence FLOAT NULL,
	opmr_occurence INT NULL,
	opmr_flag INT NULL,
	opmr_mapresultid_fk INT NULL,
	opmr_jd00 FLOAT NULL,
	opmr_jd01 FLOAT NULL,
	opmr_jd10 FLOAT NULL,
	opmr_jd11 FLOAT NULL,
	opmr_noofmatches INT NULL,
	opmr_top INT NULL,
	KEY opmr_input_idx (opmr_inputobjectid_fk),
	KEY opmr_inputsame_idx (opmr_inputsameid_fk)
) ENGINE=InnoDB;

-- read by OperatorDB.createQueryTable only
CREATE TABLE IF NOT EXISTS op_aggregatedobject (
	opao_objectid_fk INT,
	opao_samegroup INT,
	opao_flag INT
) ENGINE=InnoDB;

-- ==== tree tables ====

-- exploration trees of model/Tree*: node ids come from LAST_INSERT_ID, so nodes have no other unique key
CREATE TABLE IF NOT EXISTS tree_tree (
	tree_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	tree_name VARCHAR(255) NOT NULL,
	UNIQUE KEY tree_name_uk (tree_name)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS tree_nodemappingtype (
	nmt_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	nmt_mappingtypeid_fk INT,
	nmt_treeid_fk INT,
	KEY nmt_tree_idx (nmt_treeid_fk)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS tree_nodeaggregatedobject (
	nao_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	nao_objecttypeid_fk INT,
	nao_treeid_fk INT,
	KEY nao_tree_idx (nao_treeid_fk)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS tree_nodeaggregatedobject_store (
	naostore_nodeaoid_fk INT,
	naostore_objectid_fk INT,
	naostore_samegroup INT,
	naostore_treeid_fk INT,
	UNIQUE KEY naostore_uk (naostore_nodeaoid_fk, naostore_objectid_fk, naostore_samegroup)
) ENGINE=InnoDB;

-- edge mapping type node -> aggregated object node, a null mapping type node marks an entry point of the tree
CREATE TABLE IF NOT EXISTS tree_edge_mtao (
	edgema_nodemtid_fk INT NULL,
	edgema_nodeaoid_fk INT,
	edgema_treeid_fk INT,
	UNIQUE KEY edgema_uk (edgema_nodemtid_fk, edgema_nodeaoid_fk, edgema_treeid_fk)
) ENGINE=InnoDB;

-- edge aggregated object node -> mapping type node
CREATE TABLE IF NOT EXISTS tree_edge_aomt (
	edgeam_nodeaoid_fk INT,
	edgeam_nodemtid_fk INT,
	edgeam_treeid_fk INT,
	UNIQUE KEY edgeam_uk (edgeam_nodeaoid_fk, edgeam_nodemtid_fk, edgeam_treeid_fk)
) ENGINE=InnoDB;

-- ==== variable tables (used only by script/config/Variables.sql) ====


-- one table per variable type, names are unique within a type (VariableDB keeps them unique over all types)
-- object instances (O): the logical data source and the object ids (object.obj_id) in their order
CREATE TABLE IF NOT EXISTS var_o (
	vo_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	vo_name VARCHAR(255) NOT NULL,
	vo_ldsid_fk INT NOT NULL,
	UNIQUE KEY vo_name_uk (vo_name)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS var_o_object (
	voo_varid_fk INT NOT NULL,
	voo_objectid_fk INT NOT NULL,
	voo_pos INT NOT NULL,
	KEY voo_var_idx (voo_varid_fk)
) ENGINE=InnoDB;

-- mapping results (MR): domain and range lds, correspondences between object ids (object.obj_id)
CREATE TABLE IF NOT EXISTS var_mr (
	vmr_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	vmr_name VARCHAR(255) NOT NULL,
	vmr_inputldsid_fk INT NOT NULL,
	vmr_outputldsid_fk INT NOT NULL,
	UNIQUE KEY vmr_name_uk (vmr_name)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS var_mr_corr (
	vmrc_varid_fk INT NOT NULL,
	vmrc_domainobjectid_fk INT NOT NULL,
	vmrc_rangeobjectid_fk INT NOT NULL,
	vmrc_confidence FLOAT NULL,
	vmrc_occurence INT NULL,
	KEY vmrc_var_idx (vmrc_varid_fk)
) ENGINE=InnoDB;

-- aggregated objects (AO): object type and the objects (object.obj_id) of each same group, vao_id owns attribute_fused.attr_varid_fk
CREATE TABLE IF NOT EXISTS var_ao (
	vao_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	vao_name VARCHAR(255) NOT NULL,
	vao_objecttypeid_fk INT NOT NULL,
	UNIQUE KEY vao_name_uk (vao_name)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS var_ao_object (
	vaoo_varid_fk INT NOT NULL,
	vaoo_objectid_fk INT NOT NULL,
	vaoo_sameid INT NOT NULL,
	vaoo_ldsid_fk INT NOT NULL,
	vaoo_flag INT NULL,
	KEY vaoo_var_idx (vaoo_varid_fk)
) ENGINE=InnoDB;

-- aggregated mapping results (AMR): domain and range are the AO variables <name>#1 and <name>#2, correspondences between same ids
CREATE TABLE IF NOT EXISTS var_amr (
	vamr_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	vamr_name VARCHAR(255) NOT NULL,
	vamr_domainvarid_fk INT NOT NULL,
	vamr_rangevarid_fk INT NOT NULL,
	UNIQUE KEY vamr_name_uk (vamr_name)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS var_amr_corr (
	vamrc_varid_fk INT NOT NULL,
	vamrc_domainsameid INT NOT NULL,
	vamrc_rangesameid INT NOT NULL,
	vamrc_confidence FLOAT NULL,
	vamrc_occurence INT NULL,
	KEY vamrc_var_idx (vamrc_varid_fk)
) ENGINE=InnoDB;

-- strings (S), integers (I) and floats (F)
CREATE TABLE IF NOT EXISTS var_s (
	vs_name VARCHAR(255) NOT NULL PRIMARY KEY,
	vs_value TEXT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS var_i (
	vi_name VARCHAR(255) NOT NULL PRIMARY KEY,
	vi_value INT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS var_f (
	vf_name VARCHAR(255) NOT NULL PRIMARY KEY,
	vf_value FLOAT NULL
) ENGINE=InnoDB;
