-- GalvaVia cache database: created by bin/db-setup.sh (GalvaViaImpl builds CacheDB with createTables=false).
-- One statement per ';', no ';' inside a statement.

-- ==== cache tables: objects, attributes, mapping results, query results, operators ====



-- ==== tree tables ====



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
