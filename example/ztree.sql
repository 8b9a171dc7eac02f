-- tables and rows for the ztree actions' main methods
drop table if exists SM_Module;
drop table if exists SM_Privilege;
drop table if exists SE_Store;
drop table if exists SM_UserStore;
create table SM_Module (moduleId int primary key, parentModuleId int, moduleName varchar(50));
create table SM_Privilege (roleId int, moduleId int);
create table SE_Store (storeId int primary key, storePreviou int);
create table SM_UserStore (userId int, storeId int);
insert into SM_Module values (1, 0, 'System'), (2, 0, 'Sales'), (3, 2, 'Orders'), (4, 2, 'Customers'), (5, 3, 'Returns');
insert into SM_Privilege values (16, 3), (16, 5);
insert into SE_Store values (1, 0), (2, 1), (3, 2), (4, 2);
insert into SM_UserStore values (16, 3);
