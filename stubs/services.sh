#!/usr/bin/env bash
# Starts what the jobs and tests need where it is missing: MariaDB on 127.0.0.1:3306 (root, empty
# password) with the database the config names, and the config service stand-in on 127.0.0.1.
# Runs the command given, stops what it started, and exits with the command's status.
set -u
cd "$(dirname "$0")/.."
CONFIG_PORT=${CONFIG_PORT:-18080}
started_db=""
config_pid=""

db_up() { mysqladmin -h127.0.0.1 -uroot ping >/dev/null 2>&1; }

if ! db_up; then
	if [ ! -x /usr/sbin/mariadbd ]; then
		apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
		fresh=1
	fi
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null
	start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
	for i in $(seq 60); do db_up && break; mysqladmin -uroot ping >/dev/null 2>&1 && [ -n "${fresh:-}" ] && break; sleep 1; done
	if [ -n "${fresh:-}" ]; then
		# A fresh Debian install lets root in through the socket only.
		mariadb -uroot -e "ALTER USER 'root'@'localhost' IDENTIFIED VIA mysql_native_password USING PASSWORD('')"
	fi
	started_db=1
fi
db=$(python3 -c 'import json;print(json.load(open("stubs/config-service/olap.json"))["MYSQL_DBNAME"])')
mysql -h127.0.0.1 -uroot -e "CREATE DATABASE IF NOT EXISTS \`$db\`" || exit 1

if ! curl -sf "http://127.0.0.1:$CONFIG_PORT/config/id/olap" >/dev/null 2>&1; then
	python3 stubs/config_service.py "$CONFIG_PORT" stubs/config-service &
	config_pid=$!
	for i in $(seq 50); do curl -sf "http://127.0.0.1:$CONFIG_PORT/config/id/olap" >/dev/null 2>&1 && break; sleep 0.2; done
fi

"$@"
rc=$?

[ -n "$config_pid" ] && kill "$config_pid" 2>/dev/null
[ -n "$started_db" ] && mysqladmin -h127.0.0.1 -uroot shutdown 2>/dev/null
exit $rc
