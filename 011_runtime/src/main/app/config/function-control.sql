-- The function control rules that the runtime reads with agree.runtime.functionControl.enableDB = true
-- (at start and on /config/control/refreshDB), from the default pool of persistence.properties (MySQL/MariaDB).
-- One row a control of a node of a logic flow: CONTROL_TYPE BEFORE or AFTER the node, in the order of SORT_NO.
CREATE TABLE IF NOT EXISTS AB_FUNCTION_CONTROL (
  CONTROL_FILE VARCHAR(128) NOT NULL,
  LFC_PATH VARCHAR(256) NOT NULL,
  NODE_ID VARCHAR(64) NOT NULL,
  CONTROL_TYPE VARCHAR(8) NOT NULL,
  SORT_NO INT NOT NULL DEFAULT 0,
  CONTROL_INFO VARCHAR(1024)
);
