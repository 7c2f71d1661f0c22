#!/usr/bin/env bash
# Launch the real Eclipse IDE workbench (org.eclipse.ui.ide.workbench, product org.eclipse.platform.ide) with the plug-in (and optionally the test bundle).
# Usage: launch/run-ide.sh [extra eclipse args...]   env: WS (workspace dir), EXTRA_JARS (space separated), APP
set -euo pipefail
cd "$(dirname "$0")/.."
OUT=${OUT:-target/ide}
WS=${WS:-$OUT/workspace}
APP=${APP:-org.eclipse.ui.ide.workbench}
rm -rf "$OUT/configuration"; mkdir -p "$OUT"
java launch/GenConfig.java "$OUT/configuration" target/bundles target/com.lanronia.common.datasource.explorer-1.0.0.jar ${EXTRA_JARS:-}
FW=$(cat "$OUT/configuration/framework.path")
exec java ${JAVA_OPTS:-} -cp "$FW" launch/Boot.java -configuration "$OUT/configuration" -data "$WS" -clean -consoleLog -product org.eclipse.platform.ide -application "$APP" "$@"
