-- tms-android.sql
-- 本地数据库资源 assets/tms-android.db 的源文件。
-- DatabaseHelper 的 onCreate/onUpgrade 为空，首次运行时由 checkDataBase() 把该资源复制为
-- databases/<IMSI>-<R.string.dataBaseName>，所以 DAO 用到的每张表都必须在这里建好。
-- 生成：rm -f src/main/assets/tms-android.db && sqlite3 src/main/assets/tms-android.db < src/main/sql/tms-android.sql
--
-- 约定：
-- * 数值标志位（状态、已读、可见）用 VARCHAR：DAO 写入 Java 字符串，查询时既有 = '2' 也有 = 2、= 0，
--   TEXT 亲和性下两种写法都能匹配。
-- * 用 getString 取出并显示给用户的列不用 REAL（否则 "120" 会读成 "120.0"）。
-- * DAO 用 insert() 返回的 rowid 作为行 ID，ID 列都是 INTEGER PRIMARY KEY AUTOINCREMENT，ID 不会被复用。
-- * 所有列都按名字读取（getColumnIndex/getColumnIndexOrThrow），没有按下标读取的地方。

PRAGMA journal_mode = DELETE;
-- 必须不大于 R.string.dataBaseVersion，否则 SQLiteOpenHelper 按降级处理并抛异常。
PRAGMA user_version = 1;

BEGIN TRANSACTION;

-- Android 首次以可写方式打开时检查的区域设置表
CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('zh_CN');

-- 账目（AccountDataDao）；与 AccountDataDao.CreateTable 相同
CREATE TABLE Account(
	ID integer PRIMARY KEY AUTOINCREMENT NOT NULL,
	EXPENSE int(6) NOT NULL,
	TYPE varchar(20) NOT NULL,
	ACCOUNT_DATE datetime NOT NULL DEFAULT (datetime('now', 'localtime')), -- 实际写入 'yyyy/MM/dd HH:mm'，按文本比较
	CREATE_TIME datetime NOT NULL,            -- 'yyyy/MM/dd HH:mm'
	REMARK varchar(200)
);

-- 历史运价（FreightHistoryDao），最多保留 20 条，min(ID) 视为最早一条
CREATE TABLE FREIGHT_HISTORY (
	ID                   INTEGER PRIMARY KEY AUTOINCREMENT,
	START_CITY           VARCHAR(50),     -- CITY_DATA.CODE_NAME
	END_CITY             VARCHAR(50),
	DISTANCE             VARCHAR(20),     -- String.valueOf(公里数)，getString 显示
	UNIT_PRICE           INTEGER,         -- 0 表示未填
	SUM_PRICE            INTEGER,
	CREATE_TIME          VARCHAR(16),     -- 'yyyy-MM-dd HH:mm'，按同一格式解析
	START_CITY_LATITUDE  REAL,            -- 度
	START_CITY_LONGITUDE REAL,
	END_CITY_LATITUDE    REAL,
	END_CITY_LONGITUDE   REAL
);

-- 货源（GoodsDao），全部列用 getColumnIndexOrThrow 读取
CREATE TABLE GOODS (
	ID                  INTEGER PRIMARY KEY AUTOINCREMENT,
	SYSTEM_MESSAGE_ID   INTEGER,
	SYSTEM_GOODSID      VARCHAR(50),             -- 系统货源ID，按 = ? 匹配
	SOURCE_CITY         VARCHAR(50),
	DESTINATION_CITY    VARCHAR(50),
	TYPE                VARCHAR(50),             -- 货物名称
	DISTANCE            VARCHAR(20),             -- 为 0 时不写入
	SOURCE_TIME         VARCHAR(20),
	WEIGHT              VARCHAR(20),             -- 显示文本，如 '12吨' 或 ''
	PACKAGING           VARCHAR(50),
	VOLUME              VARCHAR(20),             -- 显示文本，如 '3方' 或 ''
	REMARK              TEXT,
	PROVIDER_NAME       VARCHAR(50),
	PROVIDER_NUMBER     VARCHAR(20),
	OPERATE_TIME        VARCHAR(16),             -- 接收时间 'yyyy-MM-dd HH:mm'
	OPERATE_RESULT      VARCHAR(10) DEFAULT '',  -- '' | '有意向' | '没兴趣' | '免打扰'；NULL 会让该行在可见查询中消失
	OPERATE_RESULT_TIME VARCHAR(16),             -- 'yyyy-MM-dd HH:mm'
	VISIBLE             VARCHAR(1) DEFAULT '1'   -- '1' 可见 / '0' 不可见；查询写作 VISIBLE = 1
);

-- 消息（MessageDao）
CREATE TABLE MESSAGE_DATA (
	ID                INTEGER PRIMARY KEY AUTOINCREMENT,
	MESSAGE_TYPE      VARCHAR(10),             -- MessageType 标志 '99','109',...；查询有 != 109、= ?
	CONTENT           TEXT,                    -- 内层 VO 的 JSON
	INFO              TEXT,
	OPERATE_TYPE      INTEGER,
	OTHER_ID          INTEGER,                 -- getLong
	READ              VARCHAR(1) DEFAULT '0',  -- insert 绑定布尔(1/0)，update 写 "1"；读出后与 "1" 比较，不可为 NULL
	OPERATE_TIME      VARCHAR(19),             -- 'yyyy/MM/dd HH:mm:ss'
	SYSTEM_MESSAGE_ID INTEGER,                 -- 服务器消息ID；本地提示为 -1/-2
	BUSINESS_ID       INTEGER,                 -- SHIPMENT.ID 或 GOODS.ID
	RECEIPT           VARCHAR(1) DEFAULT '0'   -- '1' 已回执；不可为 NULL
);

-- 运单（ShipmentDao），全部列用 getColumnIndexOrThrow 读取
CREATE TABLE SHIPMENT (
	ID                          INTEGER PRIMARY KEY AUTOINCREMENT,
	SHIPMENT_STATUS             VARCHAR(4),   -- ShipmentStatus 标志 '0'..'11','99'；查询有 = 2 与 = '2' 两种写法
	SYSTEM_MESSAGE_ID           INTEGER,      -- 同步来的运单为 NULL（读作 0）
	GOODS_NAME                  VARCHAR(50),
	SHIPMENT_NO                 VARCHAR(50),  -- 按 = ? 匹配；不加 UNIQUE（重复会让同步整批回滚）
	SOURCE_TIME                 VARCHAR(20),
	ARRIVE_TIME                 VARCHAR(20),
	SOURCE_CITY                 VARCHAR(50),  -- 与当前城市（去掉“市”）比较
	DESTINATION_CITY            VARCHAR(50),
	DISTANCE                    INTEGER,      -- getString 显示，历史统计 sum()；整数亲和性使 sum 结果为 "1500" 而非 "1500.0"
	WEIGHT                      VARCHAR(20),  -- 显示文本，如 '10.5吨'
	VOLUME                      VARCHAR(20),
	PACKAGING                   VARCHAR(50),
	REMARK                      TEXT,
	RECEIVE_TIME                VARCHAR(20),
	PROVIDER_NAME               VARCHAR(50),
	PROVIDER_NUMBER             VARCHAR(20),
	CREATE_TIME                 VARCHAR(20),  -- 'yyyy-MM-dd HH:mm'
	COSTS                       VARCHAR(20),  -- '' 表示无运费
	DRIVER_COMMENT_STATUS       VARCHAR(1),   -- '1' 司机已评论
	SHIPPER_EVALUATE_TIME       VARCHAR(16),
	SHIPPER_EVALUATE_CONTENT    TEXT,
	SHIPPER_EVALUATE_LEVEL      REAL,         -- getFloat；avg() 求平均
	OPERATE_RESULT              VARCHAR(10),  -- NULL | '有意向' | '没兴趣' | '已撤单'
	OPERATE_RESULT_TIME         VARCHAR(16),
	LEAVE_SOURCE_CITY_TIME      VARCHAR(20),
	ARRIVE_DESINATION_CITY_TIME VARCHAR(20),  -- 拼写 DESINATION 与代码一致
	UNLOAD_TIME                 VARCHAR(16)   -- 'yyyy-MM-dd HH:mm'
);

-- 待上传的定位（LocationDao）
CREATE TABLE Location (
	locationId  INTEGER PRIMARY KEY AUTOINCREMENT,
	longitude   REAL,
	latitude    REAL,
	speed       REAL,
	time        VARCHAR(19),   -- 'yyyy-MM-dd HH:mm:ss'
	phoneNumber VARCHAR(20),
	plateNumber VARCHAR(20)
);

-- 行政区划（CodeDataDao、CityDataDao 只读）
-- 省级：PARENT_CODE = 'LOC01'，CODE 为 'LOC01' + 2 位（7 位），LEVEL '1'，名称为简称（江苏、北京）。
-- 地级：PARENT_CODE = 省 CODE，CODE 9 位，LEVEL '2'，名称为去掉“市”的简称（苏州），与定位得到的当前城市一致。
-- 县级：PARENT_CODE = 市 CODE，CODE 11 位，LEVEL '3'，名称为全称（昆山市、姑苏区）；非直辖市下名称以“区”结尾的不进县列表。
-- 直辖市：省级一行之外还有一行同名的地级行（9 位），其下挂区县。同名地级行的 ID 小于省级行，
--   这样按名称取第一行再取父级（queryParentByCodeName）得到的是省级行；按 LEVEL 排序的查询仍先得到省级行。
-- CODE 取 'LOC01' + 国标行政区划代码前 2/4/6 位。经纬度为度（近似的城市或区县中心）。
CREATE TABLE CITY_DATA (
	ID          INTEGER PRIMARY KEY,
	CODE        VARCHAR(20) NOT NULL,
	CODE_NAME   VARCHAR(50) NOT NULL,
	PARENT_CODE VARCHAR(20),
	LEVEL       VARCHAR(1),    -- '1' 省 / '2' 市 / '3' 县，按文本比较与排序
	LATITUDE    REAL,          -- 纬度（度），getFloat
	LONGITUDE   REAL           -- 经度（度），getFloat
);

-- 北京
INSERT INTO CITY_DATA VALUES (1,  'LOC011101',   '北京',     'LOC0111',   '2', 39.9042, 116.4074);
INSERT INTO CITY_DATA VALUES (2,  'LOC0111',     '北京',     'LOC01',     '1', 39.9042, 116.4074);
INSERT INTO CITY_DATA VALUES (3,  'LOC01110101', '东城区',   'LOC011101', '3', 39.9288, 116.4163);
INSERT INTO CITY_DATA VALUES (4,  'LOC01110102', '西城区',   'LOC011101', '3', 39.9123, 116.3660);
INSERT INTO CITY_DATA VALUES (5,  'LOC01110105', '朝阳区',   'LOC011101', '3', 39.9215, 116.4435);
INSERT INTO CITY_DATA VALUES (6,  'LOC01110108', '海淀区',   'LOC011101', '3', 39.9593, 116.2981);
-- 天津
INSERT INTO CITY_DATA VALUES (7,  'LOC011201',   '天津',     'LOC0112',   '2', 39.0842, 117.2010);
INSERT INTO CITY_DATA VALUES (8,  'LOC0112',     '天津',     'LOC01',     '1', 39.0842, 117.2010);
INSERT INTO CITY_DATA VALUES (9,  'LOC01120101', '和平区',   'LOC011201', '3', 39.1172, 117.1954);
INSERT INTO CITY_DATA VALUES (10, 'LOC01120103', '河西区',   'LOC011201', '3', 39.1096, 117.2235);
INSERT INTO CITY_DATA VALUES (11, 'LOC01120104', '南开区',   'LOC011201', '3', 39.1380, 117.1503);
INSERT INTO CITY_DATA VALUES (12, 'LOC01120116', '滨海新区', 'LOC011201', '3', 39.0032, 117.7104);
-- 河北
INSERT INTO CITY_DATA VALUES (13, 'LOC0113',     '河北',     'LOC01',     '1', 38.0428, 114.5149);
INSERT INTO CITY_DATA VALUES (14, 'LOC011301',   '石家庄',   'LOC0113',   '2', 38.0428, 114.5149);
INSERT INTO CITY_DATA VALUES (15, 'LOC01130123', '正定县',   'LOC011301', '3', 38.1466, 114.5709);
INSERT INTO CITY_DATA VALUES (16, 'LOC01130181', '辛集市',   'LOC011301', '3', 37.9430, 115.2180);
INSERT INTO CITY_DATA VALUES (17, 'LOC011302',   '唐山',     'LOC0113',   '2', 39.6305, 118.1802);
INSERT INTO CITY_DATA VALUES (18, 'LOC01130281', '遵化市',   'LOC011302', '3', 40.1894, 117.9657);
INSERT INTO CITY_DATA VALUES (19, 'LOC01130283', '迁安市',   'LOC011302', '3', 40.0003, 118.7011);
INSERT INTO CITY_DATA VALUES (20, 'LOC011306',   '保定',     'LOC0113',   '2', 38.8738, 115.4646);
INSERT INTO CITY_DATA VALUES (21, 'LOC01130681', '涿州市',   'LOC011306', '3', 39.4853, 115.9744);
INSERT INTO CITY_DATA VALUES (22, 'LOC01130682', '定州市',   'LOC011306', '3', 38.5163, 114.9902);
-- 上海
INSERT INTO CITY_DATA VALUES (23, 'LOC013101',   '上海',     'LOC0131',   '2', 31.2304, 121.4737);
INSERT INTO CITY_DATA VALUES (24, 'LOC0131',     '上海',     'LOC01',     '1', 31.2304, 121.4737);
INSERT INTO CITY_DATA VALUES (25, 'LOC01310101', '黄浦区',   'LOC013101', '3', 31.2317, 121.4846);
INSERT INTO CITY_DATA VALUES (26, 'LOC01310104', '徐汇区',   'LOC013101', '3', 31.1884, 121.4365);
INSERT INTO CITY_DATA VALUES (27, 'LOC01310112', '闵行区',   'LOC013101', '3', 31.1128, 121.3816);
INSERT INTO CITY_DATA VALUES (28, 'LOC01310115', '浦东新区', 'LOC013101', '3', 31.2215, 121.5440);
-- 江苏
INSERT INTO CITY_DATA VALUES (29, 'LOC0132',     '江苏',     'LOC01',     '1', 32.0603, 118.7969);
INSERT INTO CITY_DATA VALUES (30, 'LOC013201',   '南京',     'LOC0132',   '2', 32.0603, 118.7969);
INSERT INTO CITY_DATA VALUES (31, 'LOC01320102', '玄武区',   'LOC013201', '3', 32.0507, 118.7978);
INSERT INTO CITY_DATA VALUES (32, 'LOC01320115', '江宁区',   'LOC013201', '3', 31.9523, 118.8399);
INSERT INTO CITY_DATA VALUES (33, 'LOC013202',   '无锡',     'LOC0132',   '2', 31.4912, 120.3119);
INSERT INTO CITY_DATA VALUES (34, 'LOC01320281', '江阴市',   'LOC013202', '3', 31.9207, 120.2853);
INSERT INTO CITY_DATA VALUES (35, 'LOC01320282', '宜兴市',   'LOC013202', '3', 31.3403, 119.8237);
INSERT INTO CITY_DATA VALUES (36, 'LOC013205',   '苏州',     'LOC0132',   '2', 31.2990, 120.5853);
INSERT INTO CITY_DATA VALUES (37, 'LOC01320508', '姑苏区',   'LOC013205', '3', 31.3114, 120.6174);
INSERT INTO CITY_DATA VALUES (38, 'LOC01320581', '常熟市',   'LOC013205', '3', 31.6538, 120.7522);
INSERT INTO CITY_DATA VALUES (39, 'LOC01320582', '张家港市', 'LOC013205', '3', 31.8755, 120.5553);
INSERT INTO CITY_DATA VALUES (40, 'LOC01320583', '昆山市',   'LOC013205', '3', 31.3856, 120.9807);
-- 浙江
INSERT INTO CITY_DATA VALUES (41, 'LOC0133',     '浙江',     'LOC01',     '1', 30.2741, 120.1551);
INSERT INTO CITY_DATA VALUES (42, 'LOC013301',   '杭州',     'LOC0133',   '2', 30.2741, 120.1551);
INSERT INTO CITY_DATA VALUES (43, 'LOC01330106', '西湖区',   'LOC013301', '3', 30.2594, 120.1300);
INSERT INTO CITY_DATA VALUES (44, 'LOC01330122', '桐庐县',   'LOC013301', '3', 29.7930, 119.6913);
INSERT INTO CITY_DATA VALUES (45, 'LOC01330127', '淳安县',   'LOC013301', '3', 29.6090, 119.0422);
INSERT INTO CITY_DATA VALUES (46, 'LOC01330182', '建德市',   'LOC013301', '3', 29.4746, 119.2816);
INSERT INTO CITY_DATA VALUES (47, 'LOC013302',   '宁波',     'LOC0133',   '2', 29.8683, 121.5440);
INSERT INTO CITY_DATA VALUES (48, 'LOC01330225', '象山县',   'LOC013302', '3', 29.4766, 121.8691);
INSERT INTO CITY_DATA VALUES (49, 'LOC01330281', '余姚市',   'LOC013302', '3', 30.0372, 121.1547);
INSERT INTO CITY_DATA VALUES (50, 'LOC01330282', '慈溪市',   'LOC013302', '3', 30.1696, 121.2662);
INSERT INTO CITY_DATA VALUES (51, 'LOC013303',   '温州',     'LOC0133',   '2', 27.9943, 120.6994);
INSERT INTO CITY_DATA VALUES (52, 'LOC01330381', '瑞安市',   'LOC013303', '3', 27.7784, 120.6553);
INSERT INTO CITY_DATA VALUES (53, 'LOC01330382', '乐清市',   'LOC013303', '3', 28.1126, 120.9831);
-- 山东
INSERT INTO CITY_DATA VALUES (54, 'LOC0137',     '山东',     'LOC01',     '1', 36.6512, 117.1201);
INSERT INTO CITY_DATA VALUES (55, 'LOC013701',   '济南',     'LOC0137',   '2', 36.6512, 117.1201);
INSERT INTO CITY_DATA VALUES (56, 'LOC01370102', '历下区',   'LOC013701', '3', 36.6663, 117.0766);
INSERT INTO CITY_DATA VALUES (57, 'LOC01370124', '平阴县',   'LOC013701', '3', 36.2896, 116.4556);
INSERT INTO CITY_DATA VALUES (58, 'LOC01370126', '商河县',   'LOC013701', '3', 37.3090, 117.1572);
INSERT INTO CITY_DATA VALUES (59, 'LOC013702',   '青岛',     'LOC0137',   '2', 36.0671, 120.3826);
INSERT INTO CITY_DATA VALUES (60, 'LOC01370202', '市南区',   'LOC013702', '3', 36.0705, 120.3956);
INSERT INTO CITY_DATA VALUES (61, 'LOC01370281', '胶州市',   'LOC013702', '3', 36.2645, 120.0335);
INSERT INTO CITY_DATA VALUES (62, 'LOC01370283', '平度市',   'LOC013702', '3', 36.7868, 119.9884);
INSERT INTO CITY_DATA VALUES (63, 'LOC013707',   '潍坊',     'LOC0137',   '2', 36.7069, 119.1619);
INSERT INTO CITY_DATA VALUES (64, 'LOC01370781', '青州市',   'LOC013707', '3', 36.6844, 118.4796);
INSERT INTO CITY_DATA VALUES (65, 'LOC01370783', '寿光市',   'LOC013707', '3', 36.8555, 118.7910);
-- 广东
INSERT INTO CITY_DATA VALUES (66, 'LOC0144',     '广东',     'LOC01',     '1', 23.1291, 113.2644);
INSERT INTO CITY_DATA VALUES (67, 'LOC014401',   '广州',     'LOC0144',   '2', 23.1291, 113.2644);
INSERT INTO CITY_DATA VALUES (68, 'LOC01440104', '越秀区',   'LOC014401', '3', 23.1290, 113.2668);
INSERT INTO CITY_DATA VALUES (69, 'LOC01440106', '天河区',   'LOC014401', '3', 23.1247, 113.3612);
INSERT INTO CITY_DATA VALUES (70, 'LOC014403',   '深圳',     'LOC0144',   '2', 22.5431, 114.0579);
INSERT INTO CITY_DATA VALUES (71, 'LOC01440304', '福田区',   'LOC014403', '3', 22.5410, 114.0553);
INSERT INTO CITY_DATA VALUES (72, 'LOC01440305', '南山区',   'LOC014403', '3', 22.5333, 113.9304);
INSERT INTO CITY_DATA VALUES (73, 'LOC014412',   '肇庆',     'LOC0144',   '2', 23.0470, 112.4651);
INSERT INTO CITY_DATA VALUES (74, 'LOC01441223', '广宁县',   'LOC014412', '3', 23.6347, 112.4406);
INSERT INTO CITY_DATA VALUES (75, 'LOC01441284', '四会市',   'LOC014412', '3', 23.3270, 112.7340);
-- 重庆
INSERT INTO CITY_DATA VALUES (76, 'LOC015001',   '重庆',     'LOC0150',   '2', 29.5630, 106.5516);
INSERT INTO CITY_DATA VALUES (77, 'LOC0150',     '重庆',     'LOC01',     '1', 29.5630, 106.5516);
INSERT INTO CITY_DATA VALUES (78, 'LOC01500101', '万州区',   'LOC015001', '3', 30.8079, 108.4089);
INSERT INTO CITY_DATA VALUES (79, 'LOC01500103', '渝中区',   'LOC015001', '3', 29.5528, 106.5688);
INSERT INTO CITY_DATA VALUES (80, 'LOC01500106', '沙坪坝区', 'LOC015001', '3', 29.5412, 106.4565);
INSERT INTO CITY_DATA VALUES (81, 'LOC01500237', '巫山县',   'LOC015001', '3', 31.0747, 109.8789);
-- 香港：无地级行，选中省级行即为所选地区（FreightActivity“自治区,行政区等无地级市”分支）
INSERT INTO CITY_DATA VALUES (82, 'LOC0181',     '香港',     'LOC01',     '1', 22.3193, 114.1694);

COMMIT;
