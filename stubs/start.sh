#!/usr/bin/env bash
# Starts what the programs and tests need on this machine, and is safe to run twice: MariaDB (from
# Debian's packages, standing for MySQL) with the evvera_www schema and SampleIntro's root password,
# and engines.py, the stand-in for the web search engines, as a proxy on localhost:18080.
set -e
cd "$(dirname "$0")/.."
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mysqladmin ping >/dev/null 2>&1 || service mariadb start
mysql -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('<DB_PASSWORD>')"
mysql < conf/evvera_www.sql
answers() { (exec 3<>/dev/tcp/127.0.0.1/18080) 2>/dev/null; }
if ! answers; then
	setsid nohup python3 stubs/engines.py 18080 > /tmp/evvera-engines.log 2>&1 < /dev/null &
	for i in $(seq 50); do answers && break; sleep 0.2; done
	answers
fi
