-- ckms schema: every table the DAOs and models of secret-provider-impl read and write.
CREATE DATABASE IF NOT EXISTS ckms DEFAULT CHARACTER SET utf8mb4;
USE ckms;

CREATE TABLE IF NOT EXISTS t_backup_card (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_sn VARCHAR(32) NOT NULL,
  c_chip_sn VARCHAR(16) NOT NULL,
  n_type INT NOT NULL,
  n_status INT NOT NULL,
  n_time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_backup_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_backup_record (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_sn VARCHAR(32) NOT NULL,
  c_backup_chip_no VARCHAR(64) NOT NULL,
  c_backup_chip_sn VARCHAR(16) NOT NULL,
  c_restore_chip_no VARCHAR(64) NOT NULL,
  c_restore_chip_sn VARCHAR(16) NOT NULL,
  n_time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_cellgroup (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_app_id VARCHAR(64) NOT NULL,
  n_version BIGINT NOT NULL,
  n_wrapkey_version BIGINT NOT NULL,
  n_wrapkey_id BIGINT NOT NULL,
  n_cellgroup_data_id BIGINT NOT NULL,
  c_entity_id VARCHAR(128) NOT NULL
);
CREATE TABLE IF NOT EXISTS t_cellgroup_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_cellgroup_partygroup (
  n_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  c_partygroup_id VARCHAR(128) NOT NULL,
  n_cellgroup_id BIGINT NOT NULL,
  n_add_time BIGINT NOT NULL,
  c_add_dev_id VARCHAR(16) NOT NULL
);
CREATE TABLE IF NOT EXISTS t_chip_add_request (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_entity_id VARCHAR(128) NOT NULL,
  c_chip_id VARCHAR(32) NOT NULL,
  c_sn VARCHAR(16) NOT NULL,
  c_app_id VARCHAR(64) NOT NULL,
  c_public_key VARCHAR(512) NOT NULL,
  c_private_key VARCHAR(1024) NOT NULL
);
CREATE TABLE IF NOT EXISTS t_chip_add_request_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_chip_syncwrapk_request (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_entity_id VARCHAR(128) NOT NULL,
  c_chip_id VARCHAR(32) NOT NULL,
  c_sn VARCHAR(16) NOT NULL,
  c_app_id VARCHAR(64) NOT NULL
);
CREATE TABLE IF NOT EXISTS t_chip_syncwrapk_request_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_cipher_meta (
  n_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  c_data TEXT NOT NULL,
  n_create_time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_deleted_chips (
  n_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  n_cellgroup_id BIGINT NOT NULL,
  c_chip_id VARCHAR(32) NOT NULL
);
CREATE TABLE IF NOT EXISTS t_destroy_info_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_device (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_sn VARCHAR(16) NOT NULL,
  n_cellgroup_id BIGINT NOT NULL,
  c_chip_id VARCHAR(32) NOT NULL,
  n_add_time BIGINT NOT NULL,
  n_add_type INT NOT NULL,
  c_confirm_dev VARCHAR(16) NOT NULL,
  n_start BIGINT NOT NULL,
  n_end BIGINT NOT NULL,
  n_start_time BIGINT NOT NULL,
  n_end_time BIGINT NOT NULL,
  c_entity_id VARCHAR(128) NOT NULL,
  c_app_id VARCHAR(64) NOT NULL,
  n_status INT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_kek (
  n_id VARCHAR(128) NOT NULL PRIMARY KEY,
  c_chip_id VARCHAR(32) NOT NULL,
  c_sn VARCHAR(16) NOT NULL,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_kek_wrapkey (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_kek_id VARCHAR(128) NOT NULL,
  n_wrapkey_id BIGINT NOT NULL,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_mission (
  n_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  c_app_id VARCHAR(64) NOT NULL,
  c_entity_id VARCHAR(128) NOT NULL,
  c_sn VARCHAR(16) NOT NULL,
  c_partygroup_id VARCHAR(128) NOT NULL,
  n_type INT NOT NULL,
  n_mid BIGINT NOT NULL,
  n_create_time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_mission_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_partygroup (
  n_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  c_partygroup_id VARCHAR(128) NOT NULL,
  n_version BIGINT NOT NULL,
  n_pgk_data_id BIGINT NOT NULL,
  n_pgk_version BIGINT NOT NULL,
  n_partygroup_data_id BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_partygroup_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_partygroup_id VARCHAR(128) NOT NULL,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_pgk_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_partygroup_id VARCHAR(128) NOT NULL,
  n_pgk_version BIGINT NOT NULL,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_quit_info_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_region (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_name VARCHAR(128),
  c_app_name VARCHAR(128),
  c_package_name VARCHAR(128) NOT NULL,
  c_interface_id VARCHAR(128),
  c_desc VARCHAR(512),
  n_time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_region_device (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_sn VARCHAR(64) NOT NULL,
  n_region_id BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_region_kek (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_restore_sn VARCHAR(64) NOT NULL,
  c_back_no VARCHAR(64) NOT NULL,
  c_back_sn VARCHAR(64) NOT NULL,
  c_kek TEXT NOT NULL,
  n_time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_region_restore_record (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_back_no VARCHAR(64) NOT NULL,
  c_restore_chip_no VARCHAR(64) NOT NULL,
  c_restore_sn VARCHAR(64) NOT NULL,
  c_back_chip_no VARCHAR(64) NOT NULL,
  c_back_sn VARCHAR(64) NOT NULL,
  n_region_id BIGINT NOT NULL,
  n_status INT NOT NULL,
  n_time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_region_used_backup_card (
  n_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  c_sn VARCHAR(64) NOT NULL,
  c_back_no VARCHAR(64) NOT NULL,
  n_time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_sync_pair (
  n_id VARCHAR(128) NOT NULL PRIMARY KEY,
  c_chip_id VARCHAR(32) NOT NULL,
  c_app_id VARCHAR(64) NOT NULL,
  c_sn VARCHAR(16) NOT NULL,
  n_cellgroup_id BIGINT NOT NULL,
  n_add_time BIGINT NOT NULL,
  c_public_key VARCHAR(512) NOT NULL,
  n_public_key_data_id BIGINT NOT NULL,
  n_private_key_data_id BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_sync_pgk (
  n_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  n_sync_pair_id VARCHAR(128) NOT NULL,
  n_pgk_version BIGINT NOT NULL,
  n_sync_pgk_data_id BIGINT NOT NULL,
  n_cellgroup_id BIGINT NOT NULL,
  c_partygroup_id VARCHAR(128) NOT NULL
);
CREATE TABLE IF NOT EXISTS t_sync_pgk_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_sync_private_key_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_sync_public_key (
  n_id VARCHAR(128) NOT NULL PRIMARY KEY,
  n_public_key_data_id BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_sync_public_key_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_sync_wrapkey (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_sync_pair_id VARCHAR(128) NOT NULL,
  n_wrapkey_version BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_sync_wrapkey_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  n_cellgroup_id BIGINT NOT NULL,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_wrap_pgk (
  n_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  n_wrapkey_version BIGINT NOT NULL,
  n_cellgroup_id BIGINT NOT NULL,
  n_pgk_version BIGINT NOT NULL,
  n_wrap_pgk_data_id BIGINT NOT NULL,
  c_partygroup_id VARCHAR(128) NOT NULL
);
CREATE TABLE IF NOT EXISTS t_wrap_pgk_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_wrapkey (
  n_id BIGINT NOT NULL PRIMARY KEY,
  n_cellgroup_id BIGINT NOT NULL,
  n_version BIGINT NOT NULL,
  n_create_time BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS t_wrapkey_data (
  n_id BIGINT NOT NULL PRIMARY KEY,
  c_data TEXT NOT NULL
);
