#!/usr/bin/env bash
# Starts the assembled product (this folder) in Equinox with BECApplication, through the Equinox
# launcher: the process ends with the application's exit code. 23 (IApplication.EXIT_RESTART, as
# after an update) starts it again, as an Eclipse launcher does.
# Without a DISPLAY it runs under Xvfb (xvfb-run, Debian package xvfb).
cd "$(dirname "$0")"
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" bash bec.sh "$@"
fi
osgi=$(ls plugins/org.eclipse.osgi-*.jar)
launcher=$(ls plugins/org.eclipse.equinox.launcher-*.jar)
run=(java --add-opens java.base/java.net=ALL-UNNAMED -Dfile.encoding=UTF-8 -Dlog4j.configuration=file:log4j.properties -Dorg.apache.commons.logging.Log=org.apache.commons.logging.impl.Log4JLogger
     -Dosgi.framework="file:$PWD/$osgi" -cp "$launcher:lib/*" org.eclipse.equinox.launcher.Main
     -install . -configuration configuration -data workspace -consoleLog "$@")
while :; do
  "${run[@]}"
  rc=$?
  [ $rc -eq 23 ] || exit $rc
done
