#!/usr/bin/env bash
# Starts the assembled product (this folder) in Equinox with BECApplication.
# Without a DISPLAY it runs under Xvfb (xvfb-run, Debian package xvfb).
cd "$(dirname "$0")"
osgi=$(ls plugins/org.eclipse.osgi-*.jar)
launcher=$(ls plugins/org.eclipse.equinox.launcher-*.jar)
# Eclipse's launcher: when the application ends it stops the framework and ends the process with its exit code
run=(java -Dosgi.framework="file:$PWD/$osgi" --add-opens java.base/java.net=ALL-UNNAMED -Dfile.encoding=UTF-8 -Dlog4j.configuration=file:log4j.properties -Dorg.apache.commons.logging.Log=org.apache.commons.logging.impl.Log4JLogger
     -cp "$launcher:lib/*" org.eclipse.equinox.launcher.Main
     -install . -configuration configuration -data workspace -consoleLog "$@")
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1280x1024x24" "${run[@]}"
fi
exec "${run[@]}"
