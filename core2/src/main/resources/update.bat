echo Nexo ConsolaVirtual: actualizacion aplicada, reinicie la consola > update.log
