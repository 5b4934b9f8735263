#!/usr/bin/env bash
# Runs the PBX stand-in (stubs.PbxCentral) as its own host: a network namespace "pbx" joined to
# this machine by a veth pair, the console's side 10.19.19.1, the PBX 10.19.19.2 (needs root).
# The console binds the port it sends to, so the PBX cannot share its host.
# Usage: stubs/pbx-netns.sh [PORT [PLAN]]   (from the project folder, after the build)
set -e
if ! ip netns list | grep -qw pbx; then
  ip netns add pbx
  ip link add veth-consola type veth peer name veth-pbx
  ip link set veth-pbx netns pbx
  ip addr add 10.19.19.1/24 dev veth-consola
  ip link set veth-consola up
  ip netns exec pbx ip addr add 10.19.19.2/24 dev veth-pbx
  ip netns exec pbx ip link set veth-pbx up
  ip netns exec pbx ip link set lo up
fi
exec ip netns exec pbx java -cp "$(dirname "$0")/target/classes" stubs.PbxCentral "$@"
