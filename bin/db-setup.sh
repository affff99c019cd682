#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB on localhost with a data folder of its own (.db/),
# creates the cache database and its user, the cache tables (cachedb.sql) and the example source data
# (examples/data/*.sql). Can run any number of times.
#   GALVAVIA_DB      name of the cache database (default: galvavia)
#   GALVAVIA_DB_DIR  data folder of the server (default: .db/)
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT="$(pwd)"
DATA="${GALVAVIA_DB_DIR:-$ROOT/.db}"
SOCK="$DATA/mysqld.sock"
DB="${GALVAVIA_DB:-galvavia}"

if ! command -v mariadbd >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server mariadb-client
fi
export PATH="$PATH:/usr/sbin"

if [ ! -d "$DATA/data/mysql" ]; then
	mkdir -p "$DATA/data"
	mariadb-install-db --user="$(whoami)" --datadir="$DATA/data" --auth-root-authentication-method=socket >"$DATA/install.log" 2>&1
fi

if ! mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1; then
	mariadbd --no-defaults --user="$(whoami)" --datadir="$DATA/data" --socket="$SOCK" --pid-file="$DATA/mysqld.pid" \
		--bind-address=127.0.0.1 --port=3306 --character-set-server=utf8mb4 --collation-server=utf8mb4_bin \
		--log-error="$DATA/error.log" >/dev/null 2>&1 &
	for i in $(seq 1 60); do
		mariadb-admin --socket="$SOCK" -uroot ping >/dev/null 2>&1 && break
		sleep 1
	done
fi

SQL="mariadb --socket=$SOCK -uroot"
$SQL <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB\`;
CREATE USER IF NOT EXISTS 'galvavia'@'localhost' IDENTIFIED BY 'galvavia';
CREATE USER IF NOT EXISTS 'galvavia'@'127.0.0.1' IDENTIFIED BY 'galvavia';
GRANT ALL PRIVILEGES ON *.* TO 'galvavia'@'localhost';
GRANT ALL PRIVILEGES ON *.* TO 'galvavia'@'127.0.0.1';
SQL

CACHE="$ROOT/src/main/resources/de/galvavia/mapping/config/cachedb.sql"
[ -f "$CACHE" ] && $SQL "$DB" < "$CACHE"
for f in "$ROOT"/examples/data/*.sql; do
	[ -f "$f" ] && $SQL < "$f"
done
echo "MariaDB runs on 127.0.0.1:3306 (socket $SOCK), cache database $DB"
