CREATE DATABASE IF NOT EXISTS oauth DEFAULT CHARACTER SET utf8mb4;
USE oauth;

-- 应用信息（AppDao 只读）
CREATE TABLE IF NOT EXISTS t_open_app_info (
  c_app_id VARCHAR(64) NOT NULL PRIMARY KEY,
  c_name VARCHAR(128),
  c_secretkey VARCHAR(256),
  c_package_name VARCHAR(256),
  c_package_sign VARCHAR(512),
  n_type INT,
  n_suit INT,
  n_time BIGINT
);
