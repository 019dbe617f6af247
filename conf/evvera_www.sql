-- Schema of the evvera_www database that the searches read and fill.
CREATE DATABASE IF NOT EXISTS `evvera_www` DEFAULT CHARACTER SET utf8mb4;
USE `evvera_www`;

CREATE TABLE IF NOT EXISTS `keyword` (
  `key` CHAR(32) NOT NULL PRIMARY KEY,
  `time` INT NOT NULL DEFAULT 0,
  `p` TEXT NOT NULL,
  `complete` TINYINT NOT NULL DEFAULT 0,
  `builting` TINYINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS `built` (
  `key` CHAR(32) NOT NULL,
  `from` VARCHAR(32) NOT NULL,
  `total` BIGINT NOT NULL DEFAULT 0,
  `offset` INT NOT NULL DEFAULT 0,
  `fistcomplete` TINYINT NOT NULL DEFAULT 0,
  `weight` INT NOT NULL DEFAULT 0,
  `complete` TINYINT NOT NULL DEFAULT 0,
  PRIMARY KEY (`key`, `from`)
);
ALTER TABLE `built` MODIFY `total` BIGINT NOT NULL DEFAULT 0;

CREATE TABLE IF NOT EXISTS `result` (
  `key` CHAR(32) NOT NULL,
  `md5` CHAR(32) NOT NULL,
  `from` TEXT NOT NULL,
  `weight` INT NOT NULL DEFAULT 0,
  `type` VARCHAR(16) NOT NULL DEFAULT '',
  `url` TEXT NOT NULL,
  `title` TEXT NOT NULL,
  `body` TEXT NOT NULL,
  `cache` TEXT NOT NULL,
  `path` TEXT NOT NULL,
  `size` VARCHAR(32) NOT NULL DEFAULT '',
  `date` VARCHAR(64) NOT NULL DEFAULT '',
  `lang` VARCHAR(32) NOT NULL DEFAULT '',
  `site` VARCHAR(255) NOT NULL DEFAULT '',
  `similar` TINYINT NOT NULL DEFAULT 0,
  PRIMARY KEY (`key`, `md5`)
);

CREATE TABLE IF NOT EXISTS `hint` (
  `key` CHAR(32) NOT NULL,
  `p` VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS `similar` (
  `key` CHAR(32) NOT NULL,
  `p` VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS `calculator` (
  `key` CHAR(32) NOT NULL PRIMARY KEY,
  `value` VARCHAR(255) NOT NULL
);

CREATE TABLE IF NOT EXISTS `web` (
  `url` VARCHAR(255) NOT NULL PRIMARY KEY,
  `title` TEXT NOT NULL,
  `keywords` TEXT NOT NULL,
  `description` TEXT NOT NULL,
  `body` TEXT NOT NULL
);
