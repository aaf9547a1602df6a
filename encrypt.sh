#!/bin/sh
# Starts CommandLineEncryptor on the built classes and their runtime dependencies (target/lib);
# build them first with: mvn -B verify
DIR=$(cd "$(dirname "$0")" && pwd)
exec java -cp "$DIR/target/classes:$DIR/target/lib/*" com.tordarel.secure.cli.CommandLineEncryptor "$@"
