#!/bin/sh
# Builds and runs the tests. Dependencies are fetched first; the tests then run in a private mount
# namespace over a scratch copy of /etc/resolv.conf (the program rewrites that file on Linux),
# under Xvfb when there is no display.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile surefire:test -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -m sh -c '
  cp /etc/resolv.conf /tmp/resolv.conf.scratch && mount --bind /tmp/resolv.conf.scratch /etc/resolv.conf
  if [ -n "$DISPLAY" ]; then mvn -B -o test; else xvfb-run -a mvn -B -o test; fi'
