#!/bin/bash
# Starts the Eclipse IDE workbench with the plug-in installed, from the bundles that `mvn verify`
# gathers in runtime/target/repository/plugins, with stubs/ first on PATH (the Reqtify stand-in).
# usage: ./start.sh [workspace-dir]   (DISPLAY set: a desktop, or Xvfb)
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
PLUGINS="$HERE/runtime/target/repository/plugins"
RUN="$HERE/runtime/target/run"
WS="${1:-$RUN/workspace}"
export PATH="$HERE/stubs:$PATH"

bundles=""
for jar in "$PLUGINS"/*.jar; do
  case "$(basename "$jar")" in
    org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue ;;
    org.apache.felix.scr_*|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) spec="@2:start" ;;
    org.eclipse.core.runtime_*) spec="@start" ;;
    *) spec="" ;;
  esac
  bundles="${bundles:+$bundles,}reference:file:$jar$spec"
done

rm -rf "$RUN/configuration"; mkdir -p "$RUN/configuration"
cat > "$RUN/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
INI
exec java -jar "$PLUGINS"/org.eclipse.equinox.launcher_*.jar -configuration "$RUN/configuration" -data "$WS" \
  -application org.eclipse.ui.ide.workbench -consoleLog
