-- GalvaVia repository: object types, sources, mappings, source-mapping models, mapping paths and attribute correspondences.
-- Run after drop.sql at every start (RepositoryHandler.init). One statement per semicolon, none inside a statement.
-- No foreign keys: the repository is cleaned table by table. Flags are 0 or 1.
CREATE TABLE rep_obj_type (
	obj_type_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	obj_type_name VARCHAR(255) NOT NULL,
	isa_obj_type_id INT NULL
);

CREATE TABLE rep_pds (
	pds_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	source_name VARCHAR(255) NOT NULL
);

CREATE TABLE rep_lds (
	lds_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	pds_id INT NOT NULL,
	obj_type_id INT NOT NULL,
	display VARCHAR(255) NULL
);

CREATE TABLE rep_attribute (
	attr_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	lds_id INT NOT NULL,
	attr_name VARCHAR(255) NOT NULL,
	is_key INT NOT NULL DEFAULT 0,
	is_mand INT NOT NULL DEFAULT 0
);

CREATE TABLE rep_map_type (
	map_type_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	input_obj_type_id INT NOT NULL,
	output_obj_type_id INT NOT NULL,
	map_type_name VARCHAR(255) NOT NULL,
	is_same_map INT NOT NULL DEFAULT 0
);

CREATE TABLE rep_mapping (
	map_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	map_type_id INT NOT NULL,
	input_lds_id INT NOT NULL,
	output_lds_id INT NOT NULL,
	is_only_id INT NOT NULL DEFAULT 0,
	is_id_output INT NOT NULL DEFAULT 0,
	map_name VARCHAR(255) NOT NULL,
	map_class VARCHAR(64) NOT NULL,
	exec_type VARCHAR(64) NOT NULL,
	is_bulk_map INT NOT NULL DEFAULT 0,
	is_match_all INT NOT NULL DEFAULT 0,
	map_call TEXT NOT NULL,
	safe_point_size INT NOT NULL DEFAULT -1
);

CREATE TABLE rep_smm (
	smm_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	smm_name VARCHAR(255) NOT NULL,
	is_loaded INT NOT NULL DEFAULT 0
);

CREATE TABLE rep_smm_map_rel (
	map_id INT NOT NULL,
	smm_id INT NOT NULL
);

CREATE TABLE rep_map_path (
	map_path_id INT NOT NULL,
	start_lds_id INT NOT NULL,
	end_lds_id INT NOT NULL,
	map_id INT NOT NULL,
	is_same_path INT NOT NULL DEFAULT 0,
	map_pos INT NOT NULL
);

CREATE TABLE rep_expression (
	expr_id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	expression VARCHAR(1000) NOT NULL
);

CREATE TABLE rep_expr_attr_rel (
	expr_id INT NOT NULL,
	attr_id INT NOT NULL
);

CREATE TABLE rep_correspondence (
	lds_1_id INT NOT NULL,
	lds_2_id INT NOT NULL,
	expr_1_id INT NOT NULL,
	expr_2_id INT NOT NULL,
	attr_1_id INT NULL,
	attr_2_id INT NULL,
	is_direct INT NOT NULL DEFAULT 0,
	is_equal INT NOT NULL DEFAULT 0,
	evidence FLOAT NULL
);
