-- GalvaVia cache database: created by bin/db-setup.sh (GalvaViaImpl builds CacheDB with createTables=false).
-- One statement per ';', no ';' inside a statement.

-- ==== cache tables: objects, attributes, mapping results, query results, operators ====



-- ==== tree tables ====



-- ==== variable tables (used only by script/config/Variables.sql) ====


