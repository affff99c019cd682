#!/usr/bin/env bash
# Starts GalvaVia on the example installation: the database (bin/db-setup.sh), the build, the example's
# XML database collection (embedded eXist, examples/exist), then GalvaViaImpl.main in examples/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash bin/db-setup.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
cd examples
CP="../target/classes:$(cat ../target/classpath.txt)"
java -Dexist.home=exist -cp "$CP" de.galvavia.utils.importer.xmldb.XMLFileDBImporter importer/xmldb.ini galvavia/gs data/gs.xml
java -Dexist.home=exist -cp "$CP" de.galvavia.GalvaViaImpl
