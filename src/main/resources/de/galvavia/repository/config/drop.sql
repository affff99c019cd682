-- GalvaVia repository: drops the repository tables (rep_*) only, the cache tables share the database
DROP TABLE IF EXISTS rep_correspondence;
DROP TABLE IF EXISTS rep_expr_attr_rel;
DROP TABLE IF EXISTS rep_expression;
DROP TABLE IF EXISTS rep_map_path;
DROP TABLE IF EXISTS rep_smm_map_rel;
DROP TABLE IF EXISTS rep_smm;
DROP TABLE IF EXISTS rep_mapping;
DROP TABLE IF EXISTS rep_map_type;
DROP TABLE IF EXISTS rep_attribute;
DROP TABLE IF EXISTS rep_lds;
DROP TABLE IF EXISTS rep_pds;
DROP TABLE IF EXISTS rep_obj_type;
