#!/bin/sh
# Builds and runs the tests. Dependencies are fetched first; the tests then run in a private mount
# namespace over a scratch copy of /etc/resolv.conf (the program rewrites that file on Linux),
# under Xvfb when there is no display. Arguments go to Maven, e.g. -Dtest=StartTest.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile surefire:test -Dtest=NoSuchTest -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -m bash -c '
  for f in /etc/resolv.conf /etc/resolv.conf.bak; do
    if [ -e $f ]; then cp $f /tmp/$(basename $f).scratch; mount --bind /tmp/$(basename $f).scratch $f; fi
  done
  PATH=$PWD/stubs/bin:$PATH
  if [ -n "$DISPLAY" ]; then X=; else X="xvfb-run -a"; fi
  exec $X mvn -B -o test "$@"' test "$@"

