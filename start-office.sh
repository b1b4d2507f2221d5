#!/usr/bin/env bash
# Installs the Basic library rbeooo into the office, starts the office headless in the background,
# listening for UNO on localhost port 2002, and waits until the port answers.
# The office's process group id is written to target/office.pid: stop it with
#   kill -- -$(cat target/office.pid)
set -eu
cd "$(dirname "$0")"
port=2002

if (echo > /dev/tcp/localhost/$port) 2>/dev/null; then
	echo "An office already answers on port $port"
	exit 0
fi

mkdir -p target
jar cfM target/rbeooo.oxt -C src/main/basic .
# root installs for every user (--shared), anyone else for themselves
shared=""; [ "$(id -u)" = 0 ] && shared="--shared"
unopkg add $shared --force --suppress-license target/rbeooo.oxt

setsid soffice --headless --invisible --norestore \
	--accept="socket,host=localhost,port=$port;urp;" > target/office.log 2>&1 < /dev/null &
echo $! > target/office.pid

for i in $(seq 1 60); do
	if (echo > /dev/tcp/localhost/$port) 2>/dev/null; then
		echo "Office started, pid $(cat target/office.pid), port $port"
		exit 0
	fi
	sleep 1
done
echo "The office did not answer on port $port" >&2
exit 1
