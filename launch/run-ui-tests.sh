#!/usr/bin/env bash
# Build-independent: expects `mvn package` to have produced target/com.lanronia.common.datasource.explorer-1.0.0.jar, target/com.lanronia.common.datasource.explorer-1.0.0-tests.jar, target/bundles/.
# Runs the JUnit classes of the test bundle inside the real IDE workbench under Xvfb.
# Last line: "N passed, N failed"; exit 0 only if all passed.
# env: UITEST_CLASSES (a.B,c.D), DSE_PG_HOST, DSE_PG_PORT, DSE_MYSQL_HOST, DSE_MYSQL_PORT (-> -Ddse.pg.host=... etc.)
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=target/uitest
rm -rf "$OUT"; mkdir -p "$OUT"
export OUT WS="$OUT/workspace" APP=com.lanronia.common.datasource.explorer.tests.uitest EXTRA_JARS=target/com.lanronia.common.datasource.explorer-1.0.0-tests.jar
export JAVA_OPTS="${UITEST_CLASSES:+-Duitest.classes=$UITEST_CLASSES} ${DSE_PG_HOST:+-Ddse.pg.host=$DSE_PG_HOST} ${DSE_PG_PORT:+-Ddse.pg.port=$DSE_PG_PORT} ${DSE_MYSQL_HOST:+-Ddse.mysql.host=$DSE_MYSQL_HOST} ${DSE_MYSQL_PORT:+-Ddse.mysql.port=$DSE_MYSQL_PORT} ${JAVA_OPTS:-}"
RUN=(timeout --kill-after=10 ${UITEST_TIMEOUT:-600} launch/run-ide.sh)
if [ -z "${DISPLAY:-}" ]; then RUN=(xvfb-run -a -s "-screen 0 1280x1024x24 -nolisten tcp" "${RUN[@]}"); fi
"${RUN[@]}" 2>&1 | tee "$OUT/console.log"
rc=${PIPESTATUS[0]}
if [ -f "$WS/.metadata/.log" ]; then echo "---- $WS/.metadata/.log:"; grep -E '^!(ENTRY|MESSAGE)' "$WS/.metadata/.log" | head -40; fi
summary=$(grep -E '^[0-9]+ passed, [0-9]+ failed' "$OUT/console.log" | tail -1)
[ -z "$summary" ] && { summary="0 passed, 1 failed"; echo "no test summary (launcher exit $rc)"; rc=1; }
[ "$rc" -eq 0 ] && grep -qE ' 0 failed' <<<"$summary" || rc=${rc/#0/1}
echo "$summary"
exit "$rc"
