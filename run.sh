#!/bin/bash
# Starts the program as a user would: builds it, starts the router stand-in on 127.0.0.1 (unless
# a router already answers there), then dorvonex.SureConnect in target/app, a run folder made
# once from src/main/dist (config.dat's IPRoot=127.0.0.1). The program rewrites /etc/resolv.conf
# on Linux, so it runs in a private mount namespace over scratch copies; under Xvfb where there
# is no display. Arguments go to the program (FirstTime, /silent). Needs root.
set -e
cd "$(dirname "$0")"
ROOT=$PWD
mvn -B -q compile
mkdir -p target/app
cp -rn src/main/dist/. target/app/
if ! (exec 3<>/dev/tcp/127.0.0.1/23) 2>/dev/null; then
    java -cp target/classes router.Router &
    ROUTER=$!
    trap 'kill $ROUTER' EXIT
    sleep 1
fi
cd target/app
PATH=$ROOT/stubs/bin:$PATH unshare -m bash -c '
  for f in /etc/resolv.conf /etc/resolv.conf.bak; do
    if [ -e $f ]; then cp $f /tmp/$(basename $f).scratch; mount --bind /tmp/$(basename $f).scratch $f; fi
  done
  if [ -n "$DISPLAY" ]; then X=; else X="xvfb-run -a"; fi
  exec $X java -cp "$0/target/classes" dorvonex.SureConnect "$@"' "$ROOT" "$@"
