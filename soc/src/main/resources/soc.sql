CREATE DATABASE IF NOT EXISTS soc DEFAULT CHARACTER SET utf8mb4;
USE soc;

-- 芯片信息
CREATE TABLE IF NOT EXISTS t_chip (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_chip_no VARCHAR(64) NOT NULL,
  c_chip_sn VARCHAR(64) NOT NULL,
  n_time BIGINT NOT NULL
);

-- 手机信息
CREATE TABLE IF NOT EXISTS t_mobile (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_mobile VARCHAR(16) NOT NULL,
  n_time BIGINT NOT NULL
);

-- 邮箱信息
CREATE TABLE IF NOT EXISTS t_mail (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_mail VARCHAR(64) NOT NULL,
  n_time BIGINT NOT NULL
);

-- 芯片手机关系
CREATE TABLE IF NOT EXISTS t_chip_mobile (
  n_id BIGINT NOT NULL PRIMARY KEY,
  n_chip_id BIGINT NOT NULL,
  n_mobile_id BIGINT NOT NULL,
  n_time BIGINT NOT NULL
);

-- 芯片邮箱关系
CREATE TABLE IF NOT EXISTS t_chip_mail (
  n_id BIGINT NOT NULL PRIMARY KEY,
  n_chip_id BIGINT NOT NULL,
  n_mail_id BIGINT NOT NULL,
  n_time BIGINT NOT NULL
);

-- 解锁/重置请求（同一芯片、类型、动态标识码只能提交一次）
CREATE TABLE IF NOT EXISTS t_unlock_request (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_chip_no VARCHAR(64) NOT NULL,
  c_dynamic_identify_code VARCHAR(64) NOT NULL,
  n_type INT NOT NULL,
  n_status INT NOT NULL,
  n_sub_type INT NOT NULL,
  n_operator_id BIGINT,
  c_dynamic_unlock_code VARCHAR(64),
  c_camouflage_unlock_code VARCHAR(32),
  n_sub_time BIGINT NOT NULL,
  n_process_time BIGINT NOT NULL,
  UNIQUE KEY uk_unlock_request (c_chip_no, n_type, c_dynamic_identify_code)
);

-- 备份卡检测设备授权
CREATE TABLE IF NOT EXISTS t_backup_card_auth_device (
  n_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  c_chip_no VARCHAR(64) NOT NULL,
  c_firm VARCHAR(16) NOT NULL,
  n_status INT NOT NULL,
  c_note VARCHAR(128),
  c_operate_id BIGINT NOT NULL,
  n_time BIGINT NOT NULL
);

-- 备份卡质检记录
CREATE TABLE IF NOT EXISTS t_quality_inspection_record (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_chip_no VARCHAR(64) NOT NULL,
  c_firm VARCHAR(16),
  c_sn VARCHAR(32) NOT NULL,
  n_area INT NOT NULL,
  n_result INT NOT NULL,
  n_time BIGINT NOT NULL
);
