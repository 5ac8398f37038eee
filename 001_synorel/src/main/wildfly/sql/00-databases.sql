-- The delivery server's two Oracle schemas as MariaDB databases: IBTPKG (packages), IBTRES (results and admin data).
DROP DATABASE IF EXISTS IBTPKG;
DROP DATABASE IF EXISTS IBTRES;
CREATE DATABASE IBTPKG;
CREATE DATABASE IBTRES;
CREATE USER IF NOT EXISTS 'ibt'@'localhost' IDENTIFIED BY 'ibt';
GRANT ALL PRIVILEGES ON IBTPKG.* TO 'ibt'@'localhost';
GRANT ALL PRIVILEGES ON IBTRES.* TO 'ibt'@'localhost';
